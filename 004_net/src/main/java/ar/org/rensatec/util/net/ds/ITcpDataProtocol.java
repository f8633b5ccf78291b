package ar.org.rensatec.util.net.ds;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.clients.NetTcpClient;

/**
 * <p>Title: ITcpDataProtocol</p>
 * <p>Description: Interfaz standard para todos los protocolo de comunicación por TCP.</p>
 *
 */
public interface ITcpDataProtocol {

	/**
	 * Envía la transacción y recibe su respuesta. 
	 * @param bytesTx - byte[] con la transacción que se enviará. 
	 * @return byte[] - Con la respuesta a la transacción enviada.
	 * @throws NetException - Excepción dimanante de la comunicación con el host.
	 */
	public byte[] sendTrx (byte[] bytesTx) throws NetException;
	
	/**
	 * Setea la conexión TCP con el host.
	 * @param conn - Conexion TCP a utilizar por el protocolo.
	 */
	public void setTcpConn (NetTcpClient conn);
	
	/**
	 * Obtiene la conexión TCP con el host.
	 * @return NetTcpClient - Conexión TCP con la que esta trabajando el protocolo.
	 */
	public NetTcpClient getTcpConn ();
	
	/**
	 * @param errorComunic The errorComunic to set.
	 */
	public void setErrorComunic(boolean errorComunic);

	/**
	 * @return Returns the errorComunic.
	 */
	public boolean getErrorComunic();
}
