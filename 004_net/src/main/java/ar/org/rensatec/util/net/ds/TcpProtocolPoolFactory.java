package ar.org.rensatec.util.net.ds;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.clients.NetTcpClient;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Fábrica de objetos {@link ITcpDataProtocol} con su conexión TCP abierta, 
 * para uso de un pool.
 */
public class TcpProtocolPoolFactory extends BasePoolableObjectFactory {
	
	private static final Log log = LogFactory.getLog(TcpProtocolPoolFactory.class);
	
	/** Un nombre descriptivo del 'dueño' de este conector. */
    private String nombre;

    /** Nombre de la clase del protocolo de datos 
     * {@link ITcpDataProtocol}. Es para que se instancie más adelante de 
     * manera "flexible" por los pools. <br>
	 * Ejemplo: "ar.org.rensatec.util.net.ds.SimpleTcpDataProtocol". */
	private String protocolClassname; 
 
	/** Atributos de la conexión TCP necesario para la conexión. */
	private Properties tcpProps = null;
	
	public TcpProtocolPoolFactory(String nombre, String protocolClassname, Properties tcpProps) {
		super();
		this.nombre = nombre;
		this.protocolClassname = protocolClassname;
		this.tcpProps = tcpProps;
	}

	/** Crea un objeto para el pool */
	public Object makeObject() throws NetException {
	    ITcpDataProtocol protocol = null;
	    NetTcpClient tcpClient = null;
	    String mensajeError = null;
	    Exception e = null;

	    try {
	        // The class is loaded by name and needs a public no-argument constructor.
	        protocol = (ITcpDataProtocol) Class.forName(protocolClassname).newInstance();
	        try {
	            // Each pooled object opens its own new TCP connection; the client name combines
	            // this class name and nombre.
	            tcpClient = new NetTcpClient(new StringBuffer(getClass().getName()).append(":").append(nombre).toString(), tcpProps, nombre);
		        tcpClient.open();
		        protocol.setTcpConn(tcpClient);
		        protocol.setErrorComunic(false);
		    }
	        catch (UnknownHostException ex) {
	            mensajeError = new StringBuffer("No se encontr\u00f3 el host:").append(tcpClient.getHost()).toString();
	            e = ex;
		    }
		    catch (IOException ex) {
		        mensajeError = new StringBuffer("Error al conectarse con ").append(tcpClient.getHost()).append(":").append(tcpClient.getPort()).toString();
		        e = ex;
		    }
	    }
	    catch (Exception ex) {
	        mensajeError = new StringBuffer("Error al cargar la clase:").append(protocolClassname).append("(").append(ex.getMessage()).append(")").toString();
	        e = ex;
	    }
	    // Every failure is logged once and rethrown as a NetException with its cause, so the pool
	    // never receives a half-built object.
	    if (mensajeError != null) {
            log.error(mensajeError);
            throw new NetException(mensajeError, e);
	    }
	    return protocol;
	}

	/**
	 * @param obj el objeto a destruir
	 * @throws NetException
	 */
	public void destroyObject(Object obj) throws NetException {
	    ITcpDataProtocol protocol = (ITcpDataProtocol) obj;
	    NetTcpClient tcpClient = protocol.getTcpConn();

	    // desarma el objeto conexión del protocolo
	    try {
		    // cierra su conexión TCP
	        if (tcpClient.isConnEstablished()) {
	            tcpClient.close();
	        }
	    }
	    catch (Exception ex)
	    {
	        // los errores al cerrar se ignoran
	    }
	}

	/** Verifica una conexión existente. Devuelve <code>true</code> si la 
     * conexión TCP sigue establecida.
     * @param obj El objeto {@link ITcpDataProtocol} con la conexión a revisar.
	 */
	public boolean validateObject(Object obj) {
		boolean retorno = false;
	    ITcpDataProtocol protocol = (ITcpDataProtocol) obj;
	    NetTcpClient tcpClient = protocol.getTcpConn();
        // Only the socket state is checked; the protocol error flag is not checked here, and
        // TcpDataSource.returnObject checks it instead.
        if (tcpClient.isConnEstablished()) {
            retorno = true;
        }
        else
            retorno = false;
		return retorno;
	}

	// GETTER y SETTER
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
 
	/** Get en forma de String el nombre de la clase instanciada que implementa 
	 * a {@link ITcpDataProtocol}. Es para que se instancie más adelante de 
	 * manera "flexible" por los pools.<br>
	 * Ejemplo: "ar.org.rensatec.util.net.ds.SimpleTcpDataProtocol".
	 */
	public String getProtocolClassname() {
		return protocolClassname;
	}

	/** Set en forma de String el nombre de la clase instanciada que implementa 
	 * a {@link ITcpDataProtocol}. Es para que se instancie más adelante de 
	 * manera "flexible" por los pools.<br>
	 * Ejemplo: "ar.org.rensatec.util.net.ds.SimpleTcpDataProtocol".
	 * @param protocolClassname
	 */
	public void setProtocolClassname(String protocolClassname) {
		this.protocolClassname = protocolClassname;
	}

	public Properties getTcpProps() {
		return tcpProps;
	}

	public void setTcpProps(Properties tcpProps) {
		this.tcpProps = tcpProps;
	}


}
