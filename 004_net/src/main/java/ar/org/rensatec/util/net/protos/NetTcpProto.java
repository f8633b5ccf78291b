package ar.org.rensatec.util.net.protos;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.TcpComunicUtils;

import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Protocolo TCP.
 * 
 * @see NetProto
 * 
 */
public class NetTcpProto extends NetProto {

	private static final Log log = LogFactory.getLog(NetTcpProto.class);
	
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el Port remoto al cual conectarse para un
	 * socket TCP.
	 */
	public static final String PROP_VERB_PORT_SUFIX = "tcp.port";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el intervalo de espera máximo para un read().
	 */
	public static final String PROP_VERB_TIMEOUT1_SUFIX = "tcp.timeout";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el segundo intervalo de espera (timeout2).
	 */
	public static final String PROP_VERB_TIMEOUT2_SUFIX = "tcp.timeout2";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para la longitud del paquete del read().
	 */
	public static final String PROP_VERB_LONGPAQ_SUFIX = "tcp.longPaquete";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el indicador de si se incluye la longitud del
	 * paquete.
	 */
	public static final String PROP_VERB_LONGPAQINC_SUFIX = "tcp.longPaqueteIncluida";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el indicador de si la longitud del paquete
	 * va en network byte order.
	 */
	public static final String PROP_VERB_LONGPAQNBO_SUFIX = "tcp.longPaqueteNetworkByteOrder";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el flag dump (BINARIO).
	 */
	public static final String PROP_VERB_DUMP_SUFIX = "tcp.dump";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el flag flush.
	 */
	public static final String PROP_VERB_FLUSH_SUFIX = "tcp.flush";
	
	/**
	 * TIMEOUT (ms) por defecto.
	 */
	private static final String TIMEOUT1_DFLT = "60000";
	private static final String TIMEOUT2_DFLT = "500";

	/**
	 * Puerto del socket TCP.
	 */
	private int nPort = -1;
	private int nTimeout1 = 0;
	private int nTimeout2 = 0;
	private int nLongPaquete=0;
	private boolean bDump=false;
	private boolean bFlush=true;
	private boolean bLongPaqueteIncluida=true;
	private boolean bLongPaqueteNBO=false;

	/**
	 * Conexión (socket) TCP.
	 */
	protected TcpComunicUtils oTcpCConn = null;

	/**
	 * Crea un nuevo protocolo para TCP con la configuración especificada a través del parámetro props
	 * 
	 * @param props
	 *            Properties conteniendo la configuración necesaria. props no puede ser nulo
	 * 
	 * @param cfgPrefix
	 *            prefijo concatenado con el nombre del parámetro de configuración (Property) para obtener su
	 *            correspondiente valor
	 * 
	 * @exception NetException
	 *                Si faltan parámetros de configuración, y/o existe algún problema con ellos
	 * 
	 * @exception Exception
	 */
	public NetTcpProto(String alias, Properties props, String cfgPrefix) throws Exception {
		super(alias, props, cfgPrefix);

		try {
			// A missing or non-numeric port leaves nPort at -1, which the check below reports as a
			// missing parameter.
			nPort = Integer.parseInt(getProperty(PROP_VERB_PORT_SUFIX));
		} catch (NumberFormatException nfe) {
		}
		if (nPort <= 0) {
			throw new NetException("Parametro obligatorio "+PROP_VERB_PORT_SUFIX+" no configurado");
		}
		
		try {
			// Non-numeric timeouts are ignored and leave 0; missing ones use 60000 and 500 ms.
			nTimeout1 = Integer.parseInt(getProperty(PROP_VERB_TIMEOUT1_SUFIX,TIMEOUT1_DFLT));
		} catch (NumberFormatException nfe) {
		}
		try {
			nTimeout2 = Integer.parseInt(getProperty(PROP_VERB_TIMEOUT2_SUFIX,TIMEOUT2_DFLT));
		} catch (NumberFormatException nfe) {
		}
		try {
			// No default: a missing or invalid packet length leaves 0.
			nLongPaquete = Integer.parseInt(getProperty(PROP_VERB_LONGPAQ_SUFIX));
		} catch (NumberFormatException nfe) {
		}
		bLongPaqueteIncluida = Boolean.valueOf(getProperty(PROP_VERB_LONGPAQINC_SUFIX,"TRUE")).booleanValue();
		bFlush = Boolean.valueOf(getProperty(PROP_VERB_FLUSH_SUFIX,"TRUE")).booleanValue();
		bDump = Boolean.valueOf(getProperty(PROP_VERB_DUMP_SUFIX,"FALSE")).booleanValue();
		bLongPaqueteNBO=Boolean.valueOf(getProperty(PROP_VERB_LONGPAQNBO_SUFIX,"FALSE")).booleanValue();
	}

	/**
	 * Crea un nuevo protocolo para TCP copiando la configuración de otro protocolo TCP.
	 * 
	 */
	public NetTcpProto(NetTcpProto ori) throws Exception {
		// Copies settings only; the new instance has no connection until nuevaCx is called.
		super(ori.getAlias(), ori.props, ori.cfgPrefix);
		this.nPort = ori.getPort();
		this.nTimeout1 = ori.getTimeout1();
		this.nTimeout2 = ori.getTimeout2();
		this.nLongPaquete = ori.getLongPaquete();
		this.bDump = ori.getDump();
		this.bFlush = ori.getFlush();
		this.bLongPaqueteIncluida = ori.getLongPaqueteSeIncluye();
		this.bLongPaqueteNBO = ori.getLongPaqueteNBO();
	}

	/**
	 * Intenta crear una nueva conexión TCP a partir de un Socket abierto.
	 * 
	 * @exception NetException Si existe algún problema.
	 */
	public void nuevaCx(Socket s) throws NetException {
		try {
			// Replaces any previous connection without closing it; callers must close the old one
			// first.
			oTcpCConn=new TcpComunicUtils(getAlias(), s, this.getTimeout1(), this.getTimeout2(), this.getLongPaquete());
			oTcpCConn.setLongPaqueteSeIncluye(this.getLongPaqueteSeIncluye());
			oTcpCConn.setFlush(this.getFlush());
			oTcpCConn.setDump(this.getDump());
			// Network byte order is only switched on here; when the flag is false the connection's
			// own default format is kept.
			if (bLongPaqueteNBO) oTcpCConn.setFormatLongPaquete('n');
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			throw new NetException("Error intentando crear la nueva cx: "+e.getMessage(),e);
		}
	}

	/**
	 * Intenta crear un nuevo socket de TCP.
	 * 
	 * @exception NetException Si existe algún problema.
	 */
	public void nuevaCx(String szHost, int nPort) throws NetException {
		try {
			// Socket creation failures are wrapped in NetException here, and failures from the
			// inner nuevaCx are wrapped again.
			nuevaCx(new Socket(szHost, nPort));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			throw new NetException("Error intentando crear la nueva cx: "+e.getMessage(),e);
		}
	}

	/**
	 * Cierra y libera recursos.
	 * 
	 * @see NetProto
	 */
	public void close() 
	{
		// The reference is kept after closing, so isConnEstablished and toString still consult the
		// closed connection.
		if (oTcpCConn != null) oTcpCConn.close();
	}

	/**
	 * Escribe un mensaje en la conexión TCP.
	 * 
	 * @exception NetException
	 *                Fallo alguna operacion con el socket
	 * @see NetProto
	 */
	public void write(byte[] aOutputBuf) throws NetException {
		try {
			// With no connection the write is silently skipped.
			if (oTcpCConn != null) oTcpCConn.write(aOutputBuf);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			throw new NetException(e.getMessage(),e);
		}
    }

	/**
	 * Lee el siguiente mensaje disponible en la conexión TCP.
	 * 
	 * @exception NetException
	 *                Fallo alguna operacion con el socket, o hubo un TIMEOUT
	 * @see NetProto
	 */
    public byte[] read() throws NetException
    {
		byte[] aRet=null;
		
		try {
			// With no connection this returns null instead of failing; a timeout is rethrown as
			// NetException carrying its own message.
			if (oTcpCConn != null) aRet = oTcpCConn.read();
		}
	    catch(InterruptedIOException e) {
	    	throw new NetException(e.getMessage(),e);
	    }
		catch (Exception e)
		{
			throw new NetException(e.getMessage(),e);
		}
		
		return aRet;
    }

    /**
     * Devuelve el valor del número de puerto del socket del TCP configurado.
     */
    public int getPort() {
    	return this.nPort;
    }

    /**
     * Devuelve el valor de intervalo de espera máximo (TIMEOUT) para un read().
     */
    public int getTimeout1() {
    	return this.nTimeout1;
    }

    /**
     * Devuelve el valor del segundo intervalo de espera (timeout2).
     */
    public int getTimeout2() {
    	return this.nTimeout2;
    }
    
    /**
     * Devuelve el valor de longitud del paquete para el read()
     */
    public int getLongPaquete() {
    	return this.nLongPaquete;
    }

    /**
     * Devuelve el valor de bLongPaqueteIncluida
     */
    public boolean getLongPaqueteSeIncluye() {
    	return this.bLongPaqueteIncluida;
    }
    
    /**
     * Devuelve el valor de bFlush
     */
    public boolean getFlush() {
    	return this.bFlush;
    }

    /**
     * Devuelve el valor de bDump
     */
    public boolean getDump() {
    	return this.bDump;
    }
    
    /**
     * Devuelve el valor de bLongPaqueteNBO
     */
    public boolean getLongPaqueteNBO() {
    	return this.bLongPaqueteNBO;
    }
    
    public boolean isConnEstablished() {
        boolean bSocketOk=false;
        
        if (oTcpCConn != null) bSocketOk = oTcpCConn.isConnEstablished ();
        return bSocketOk;
    }
    
    public String toString() {
        String conex = "";
        
        if (oTcpCConn != null) {
            conex = "Socket=" + oTcpCConn.getSocket() + (oTcpCConn.isConnEstablished()?"":"NO ") + " esta conectado";
        } else conex = "OJO: oTcpCConn nulo!";
        
        return conex;
    }
}
