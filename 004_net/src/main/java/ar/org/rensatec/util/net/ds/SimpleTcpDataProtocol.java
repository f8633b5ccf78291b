package ar.org.rensatec.util.net.ds;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.clients.NetTcpClient;

/** Implementación simple de {@link ITcpDataProtocol}: envía el mensaje tal 
 * cual por el {@link NetTcpClient} y devuelve la respuesta sin modificarla.<br>
 * Puede haber otras implementaciones para distintos protocolos de la capa de 
 * aplicación, que adapten el mensaje antes de enviarlo y la respuesta antes 
 * de devolverla.
 */
public class SimpleTcpDataProtocol implements ITcpDataProtocol {

    /** Indica que hubo error en la comunicación. */
    boolean errorComunic = false;
	
    /** Se apoya en el cliente TCP instanciado para una conexión. */
    NetTcpClient tcpClient = null;
    
	public SimpleTcpDataProtocol() {
		super();
	}

	public boolean getErrorComunic() {
		return errorComunic;
	}

	public void setErrorComunic(boolean b) {
		errorComunic = b;
	}

	public NetTcpClient getTcpConn() {
		return tcpClient;
	}

	public void setTcpConn(NetTcpClient b) {
		tcpClient = b;
	}

    /** Envía un paquete de bytes y devuelve la respuesta. Ante un error de 
     * comunicación marca {@link #getErrorComunic()}.
     * @param aOutputBuf Un byte[] con el contenido a enviar por TCP.
     * @return Devuelve el byte[] recibido en la respuesta.
     * @throws NetException
     */
	public byte[] sendTrx(byte[] aOutputBuf) throws NetException {
	    byte[] ret = (byte[])null;

        // Any NetException, including the missing-client case, sets the error flag before
        // rethrowing, so the pool later invalidates this object instead of reusing it.
        try {
            if (tcpClient != null) {
                // The message and the reply are passed through unchanged; this is the point where
                // other protocols would adapt them.
                ret = tcpClient.sendTrx(aOutputBuf);
            }
            else
                throw new NetException("Carece de una conexi\u00f3n cliente");
        }
        catch (NetException e) {
            setErrorComunic(true);
            throw e;
        }
	    return ret;    
	}

}
