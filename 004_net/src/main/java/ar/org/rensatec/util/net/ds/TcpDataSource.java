package ar.org.rensatec.util.net.ds;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetTcpProto;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;

public class TcpDataSource extends PoolDataSource {

    private static final Log log = LogFactory.getLog(TcpDataSource.class);

    private String host = null;
    private String port = null;
    private String timeout = null;
    private String timeBetweenRecvs = null;
    
    /** Variables utilizadas para el corte de mensajes por contenido de paquetes
     * de TCP/IP del canal.
     */
    private String longPaquete = null;
    private String dump = null;
    private String flush = null;
    private String longPaqueteIncluida = null;
    private String longPaqueteNBO = null;
    
    /** Para armar un set de propiedades útil para {@link NetTcpClient}. */
    private Properties tcpProps = new Properties();

    /** Nombre de la clase del protocolo de datos. 
     * Soporte para Pools de objetos. */
    private String protocolClassname = "ar.org.rensatec.util.net.ds.SimpleTcpDataProtocol"; 

	public TcpDataSource() {
		super();
	}

    // GETTER y SETTER

    public String isDump() {
		return dump;
	}
	public void setDump(String dump) {
		this.dump = dump;
		// Keys are prefixed with getName() at the moment the setter runs, so the name must be set
		// before these properties or the keys get a different prefix, "null" when no name is set;
		// a null value leaves any earlier entry in place.
		if (dump != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.dump").toString(), 
					dump);
		}				
	}
	public String isFlush() {
		return flush;
	}
	public void setFlush(String flush) {
		this.flush = flush;
		if (flush != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.flush").toString(), 
					flush);
		}				
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
		if (host != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.host").toString(), 
					host);
		}				
	}
	public String getLongPaquete() {
		return longPaquete;
	}
	public void setLongPaquete(String longPaquete) {
		this.longPaquete = longPaquete;
		if (longPaquete != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.longPaquete").toString(), 
					longPaquete);
		}				
	}
	public String isLongPaqueteIncluida() {
		return longPaqueteIncluida;
	}
	public void setLongPaqueteIncluida(String longPaqueteIncluida) {
		this.longPaqueteIncluida = longPaqueteIncluida;
		if (longPaqueteIncluida != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.longPaqueteIncluida").toString(), 
					longPaqueteIncluida);
		}				
	}
	public String isLongPaqueteNBO() {
		return longPaqueteNBO;
	}
	public void setLongPaqueteNBO(String longPaqueteNB) {
		this.longPaqueteNBO = longPaqueteNB;
		if (longPaqueteNB != null) {
			// The property key spells out the full name "longPaqueteNetworkByteOrder", not the
			// field name.
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.longPaqueteNetworkByteOrder").toString(), 
					longPaqueteNB);
		}				
	}
	
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
		if (port != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.port").toString(), 
					port);
		}				
	}
	
	/** Get en forma de String el nombre de la clase instanciada que implementa 
	 * a {@link ITcpDataProtocol}. Es para que se instancie más adelante de 
	 * manera "flexible" por los pools. <br>
	 * Sin valor, se asume por default "ar.org.rensatec.util.net.ds.SimpleTcpDataProtocol".
	 */
	public String getProtocolClassname() {
		return protocolClassname;
	}

	/** Set en forma de String el nombre de la clase instanciada que implementa 
	 * a {@link ITcpDataProtocol}. Es para que se instancie más adelante de 
	 * manera "flexible" por los pools.
	 * @param protocolClassname
	 */
	public void setProtocolClassname(String protocolClassname) {
		this.protocolClassname = protocolClassname;
	}
	
	public String getTimeBetweenRecvs() {
		return timeBetweenRecvs;
	}
	public void setTimeBetweenRecvs(String timeBetweenRecvs) {
		this.timeBetweenRecvs = timeBetweenRecvs;
		if (timeBetweenRecvs != null) {
			// The time between receives is stored under the "timeout2" key.
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.timeout2").toString(), 
					timeBetweenRecvs);
		}				
	}
	public String getTimeout() {
		return timeout;
	}
	public void setTimeout(String timeout) {
		this.timeout = timeout;
		if (timeout != null) {
			tcpProps.put(new StringBuffer(String.valueOf(getName())).append("tcp.timeout").toString(), 
					timeout);
		}				
	}

	public Properties getTcpProps() {
		return tcpProps;
	}

    /** Crea los objetos necesarios para definir el pool de data-sources. 
     * En este caso, el pool usa objetos {@link ITcpDataProtocol} con 
     * conexiones TCP.
     * @param poolObjFactory Un {@link BasePoolableObjectFactory} especialmente construido
     * que arma objetos {@link ITcpDataProtocol}. <br>
     * Si es <code>null</code>, se usará 
     * {@link TcpProtocolPoolFactory}
     * @return <code>true</code> si se pudo crear.
     * @throws NetException
     */
	public boolean init(BasePoolableObjectFactory poolObjFactory) throws NetException {
        boolean ok = false;
	    TcpProtocolPoolFactory tcpPoolFactory = null; 
        // A null factory gets the default TcpProtocolPoolFactory built from the current name,
        // protocol class and tcpProps; tcpProps is passed as is, not copied.
        if (poolObjFactory == null) {
	        tcpPoolFactory = new TcpProtocolPoolFactory(getName(), 
	                getProtocolClassname(), getTcpProps());
	        poolObjFactory = tcpPoolFactory;
	    }
        ok = super.init(poolObjFactory);
		return ok;
	}

	/** Inicializa el pool con el {@link TcpProtocolPoolFactory} por defecto.
     */	
	public boolean init() throws NetException {
		return init(null);
	}
	
	/** Pide un objeto.
	 */
	public Object borrowObject(String subDataSourceName) throws NetException {
	    // A null result means the pool was exhausted (see PoolDataSource.borrowObject) and is
	    // passed on to the caller as null.
	    ITcpDataProtocol protocol = (ITcpDataProtocol)super.borrowObject(subDataSourceName);
		if (protocol != null)
		    log.debug(new StringBuffer("Devuelve la conexi\u00f3n ").append(protocol.getTcpConn()).toString());
		else
		    log.error(new StringBuffer("No devuelve una conexi\u00f3n para ").append(subDataSourceName).toString());
	    return protocol; 
	}
	
	/** Devuelve un objeto para que luego lo use otro.
     * La conexión se verifica y luego se invalida o no. 
     * @param obj El objeto a devolverle al ObjectPool.
	*/
	public void returnObject(String subDataSourceName, Object obj) throws NetException {
	    ITcpDataProtocol protocol = (ITcpDataProtocol)obj;
	    boolean bSocketError = false;
	    String szAux = null;
	    if (obj == null) { 
	        log.warn(new StringBuffer("Se intent\u00f3 devolver una conexi\u00f3n nula al pool ").append(subDataSourceName).toString());
	        return;
	    }
	    NetTcpProto tcpConn = protocol.getTcpConn();
        // A dropped socket or an earlier send error invalidates the object, so broken connections
        // are never reused.
        bSocketError = !tcpConn.isConnEstablished() || protocol.getErrorComunic();
		super.returnObject(subDataSourceName, obj, bSocketError);
        szAux = new StringBuffer("Conexi\u00f3n ").append(tcpConn).append(" ").toString();
        if (bSocketError)
		    log.error(new StringBuffer(szAux).append("Se lo devolvi\u00f3 al POOL INVALIDADO").toString());
        else
			log.debug(new StringBuffer(szAux).append("Se lo devolvi\u00f3 al POOL OK").toString());		    
	}

    /**
     * A null name returns the object to the POOL_DFLT pool.
     */
    public void returnObject(Object obj) throws NetException {
		returnObject(null, obj);
	}
	
}
