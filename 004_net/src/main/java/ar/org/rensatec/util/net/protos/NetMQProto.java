package ar.org.rensatec.util.net.protos;

import ar.org.rensatec.util.PropertiesUtils;
import ar.org.rensatec.util.net.MQComunicUtils;
import ar.org.rensatec.util.net.NetException;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.InterruptedIOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Protocolo para Websphere MQ.
 * 
 * @see NetProto
 * 
 */
public class NetMQProto extends NetProto {

	private static final Log log = LogFactory.getLog(NetMQProto.class);
	
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el Host del MQ.
	 */
	public static final String PROP_VERB_HOST_SUFIX = "mq.host";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el Port del MQ.
	 */
	public static final String PROP_VERB_PORT_SUFIX = "mq.port";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el Manager del MQ.
	 */
	public static final String PROP_VERB_MANAGER_SUFIX = "mq.managerName";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el Channel del MQ.
	 */
	public static final String PROP_VERB_CHANNEL_SUFIX = "mq.channelName";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para la InputQueue del MQ.
	 */
	public static final String PROP_VERB_IN_QUEUE_SUFIX = "mq.inQueueName";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para la OutputQueue del MQ.
	 */
	public static final String PROP_VERB_OUT_QUEUE_SUFIX = "mq.outQueueName";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el intervalo de espera máximo (TIMEOUT)
	 * para un read().
	 */
	public static final String PROP_VERB_WAIT_INTERVAL_SUFIX = "mq.timeout";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el flag dump (BINARIO).
	 */
	public static final String PROP_VERB_DUMP_SUFIX = "mq.dump";
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el flag flush.
	 */
	public static final String PROP_VERB_FLUSH_SUFIX = "mq.flush";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el tiempo en el que expiraran los mensajes
	 * en cola.
	 */
	public static final String PROP_VERB_EXPIRACION_SUFIX = "mq.expiracion";

	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el nombre de la cola de replyTo
	 */
	public static final String PROP_VERB_REPLYQN_SUFIX = "mq.replyToQueueName";
	
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el nombre del manager de la cola de replyTo
	 */
	public static final String PROP_VERB_REPLYQMN_SUFIX = "mq.replyToQueueManagerName";
	
	/**
	 * Sufijo del nombre del parámetro de configuración (Property) para el flag de si se debe usar como el 
	 * correlationId al messageId recibido 
	 */
	public static final String PROP_VERB_USE_CORRELID_SUFIX = "mq.useMessageIdAsCorrelationId";	
	
	/**
	 * Valor de TIMEOUT (ms) por default.
	 */
	private static final String WAIT_INTERVAL_DFLT = "60000";

	/**
	 * Host que contiene el MQ.
	 */
	private String host = null;

	/**
	 * Puerto del socket del MQ.
	 */
	private int port = -1;

	/**
	 * Nombre del QManager del MQ.
	 */
	private String managerName = null;
	/**
	 * Nombre del Channel que se utilizará para conectarse y realizar el Input/Output.
	 */
	private String channelName = null;

	/**
	 * Nombre de la cola de INPUT de la que se obtendrán los mensajes.
	 */
	private String inQueueName = null;

	/**
	 * Nombre de la cola de OUTPUT donde se dejarán los mensajes. En el caso de que la cola de OUTPUT sea la misma que
	 * la de INPUT se deberá setear este valor en null.
	 */
	private String outQueueName = null;

	/**
	 * Tiempo de espera máximo (TIMEOUT) para un read().
	 */
	private int waitInterval = 0;

	/**
	 * Tiempo en el que expiraran los mensajes puestos en cola.
	 */
	private int expiracion = -1;

	/**
	 * Valor que se utiliza como replyToQueueName en el write.
	 */
	private String replyToQueueName = null;
	
	/**
	 * Valor que se utiliza como replyToQueueManagerName en el write.
	 */
	private String replyToQueueManagerName = "";

	/**
	 * Flag dump (BINARIO)
	 */
	private boolean dump = false;

	/**
	 * Flag flush
	 */
	private boolean flush = true;
	
	private boolean useMessageIdAsCorrelationId = false;
	
	private boolean server = false;

	/**
	 * Conexiones de INPUT y OUTPUT con el MQ.
	 */
	protected MQComunicUtils oMQInConn = null;
	protected MQComunicUtils oMQOutConn = null;

	private byte[] messageId = null;

	private NetMQProto netMQProtoPadre = null;
	
	/**
	 * Crea un nuevo protocolo para Websphere MQ que comparte la conexión de OUTPUT del protocolo padre.
	 * 
	 * @param netMQp
	 *            protocolo padre del que se toman la conexión de OUTPUT y los flags
	 * 
	 * @exception Exception
	 */
	public NetMQProto(NetMQProto netMQp) throws Exception {
		// Shares the parent's OUTPUT connection and copies its dump, flush and server flags;
		// connection settings such as host, port and queue names stay null, so this instance
		// cannot open its own connections and depends on the parent for output.
		super(netMQp.getAlias(), null, null);
		this.netMQProtoPadre = netMQp;
		// Calling the parent's getter may open the parent's OUTPUT connection right here, so
		// building a child can throw MQ errors.
		this.oMQOutConn = netMQProtoPadre.getMQOutConn();
		
		this.dump=netMQProtoPadre.isDump();
		this.flush=netMQProtoPadre.isFlush();
		
		this.server=netMQProtoPadre.isServer();
	}
	
	/**
	 * Crea un nuevo protocolo para Websphere MQ con la configuración especificada a través del parámetro props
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
	public NetMQProto(String alias, Properties props, String cfgPrefix,boolean esServer)
			throws Exception {
		super(alias, props, cfgPrefix);

		try {
			// A missing or non-numeric port leaves port at -1, which the check below turns into a
			// missing-parameter error.
			this.port = Integer.parseInt(getProperty(PROP_VERB_PORT_SUFIX));
		} catch (NumberFormatException nfe) {
		}
		if (port <= 0) {
			throw new NetException("Parametro obligatorio " + PROP_VERB_PORT_SUFIX
					+ " no configurado");
		}

		host = this.leerParamObligatorio(PROP_VERB_HOST_SUFIX);
		managerName = this.leerParamObligatorio(PROP_VERB_MANAGER_SUFIX);
		channelName = this.leerParamObligatorio(PROP_VERB_CHANNEL_SUFIX);
		inQueueName = this.leerParamObligatorio(PROP_VERB_IN_QUEUE_SUFIX);
		// The OUTPUT queue is optional; when null, the OUTPUT connection opens the INPUT queue
		// instead.
		outQueueName = getProperty(PROP_VERB_OUT_QUEUE_SUFIX);

		try {
			// A non-numeric timeout is ignored and waitInterval keeps 0; a missing one falls back
			// to 60000 ms.
			this.waitInterval = Integer.parseInt(getProperty(PROP_VERB_WAIT_INTERVAL_SUFIX,
					NetMQProto.WAIT_INTERVAL_DFLT));
			if (this.waitInterval == -1) {
				// -1 = espera ilimitada (MQWI_UNLIMITED)
				this.waitInterval = -1;
			}
		} catch (NumberFormatException nfe) {
		}

		try {
			// A non-numeric expiration falls back to -1, the same value used when the property is
			// absent.
			this.expiracion = PropertiesUtils.getIntProp(props, cfgPrefix + PROP_VERB_EXPIRACION_SUFIX, -1);
		} catch (NumberFormatException nfe) {
			this.expiracion = -1;
		}
		// These flags are read with the prefix only, unlike getProperty, which also falls back to
		// the unprefixed name.
		flush = PropertiesUtils.getBooleanProp(props, cfgPrefix + PROP_VERB_FLUSH_SUFIX, "TRUE");
		dump = PropertiesUtils.getBooleanProp(props, cfgPrefix + PROP_VERB_DUMP_SUFIX, "FALSE");		
		useMessageIdAsCorrelationId = PropertiesUtils.getBooleanProp(props, cfgPrefix + PROP_VERB_USE_CORRELID_SUFIX, "FALSE");
		this.replyToQueueName = this.getProperty(PROP_VERB_REPLYQN_SUFIX);
		// When the property is absent this replaces the "" default with null, so the setter in
		// initConn is then skipped.
		this.replyToQueueManagerName = this.getProperty(PROP_VERB_REPLYQMN_SUFIX);
		
		this.server = esServer;
		
		log.debug(this);
	}

	/**
	 * Leer un parámetro de configuración (Property) de tipo obligatorio.
	 * 
	 * @exception NetException
	 *                Si no se ubica el Property.
	 */
	private String leerParamObligatorio(String szPropVerb) throws NetException {
		// Only a missing value fails; an empty string is accepted as configured.
		String ret = null;

		ret = getProperty(szPropVerb);
		if (ret == null) {
			throw new NetException("Parametro obligatorio " + szPropVerb + " no configurado");
		}

		return ret;
	}

	/**
	 * Devuelve el valor flag dump
	 */
	public boolean isDump() {
		return this.dump;
	}

	/**
	 * Devuelve el valor flag flush
	 */
	public boolean isFlush() {
		return this.flush;
	}

	private boolean isServer() {
		return this.server;
	}
	
	/**
	 * Returns true only for failed completions whose reason means the connection must be rebuilt;
	 * the quiescing reason counts only when failIfQuiescing is true.
	 */
	protected boolean isErrorParaReconexion(MQException e,boolean failIfQuiescing){
		
		// 2 = MQCC_FAILED; 2009 CONNECTION_BROKEN, 2019 HOBJ_ERROR, 2041 OBJECT_CHANGED,
		// 2059 Q_MGR_NOT_AVAILABLE, 2202 CONNECTION_QUIESCING
		if (e.completionCode== 2 && 
			(e.reasonCode == 2009 || e.reasonCode == 2019 || 
			 e.reasonCode == 2041 || e.reasonCode == 2059 ||
			 (failIfQuiescing && e.reasonCode == 2202))
			)
			return true;
		
		return false;
	}
	
	/**
	 * Devuelve el valor del nombre del channel configurado.
	 */
	public String getChannelName() {
		return this.channelName;
	}

	/**
	 * Devuelve el valor del host configurado.
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * Devuelve el valor del nombre de la cola de INPUT configurada.
	 */
	public String getInQueueName() {
		return this.inQueueName;
	}

	/**
	 * Devuelve el valor del nombre del QManager del MQ configurado.
	 */
	public String getManagerName() {
		return this.managerName;
	}

	/**
	 * Devuelve la MQComunicUtils de INPUT para el MQ.
	 * 
	 * @exception Exception
	 */
	public MQComunicUtils getMQInConn() throws Exception {
		// Opens lazily; this getter is not synchronized, unlike the OUTPUT getter.
		if (this.oMQInConn == null) {
			initInConn();
		}

		return this.oMQInConn;
	}

	/**
	 * Devuelve la MQComunicUtils de OUTPUT para el MQ.
	 * 
	 * @exception Exception
	 */
	
	public synchronized MQComunicUtils getMQOutConn() throws Exception {
		// Synchronized because a child and its parent share one OUTPUT connection; a child whose
		// reference was cleared asks the parent to reopen it and then takes the parent's.
		if (this.oMQOutConn == null) {
			if (netMQProtoPadre != null) {
				// The parent's getter opens its connection under the parent's lock, and only when
				// the parent holds none.
				this.oMQOutConn = netMQProtoPadre.getMQOutConn();
			} else {
				initOutConn();
			}
		}

		return this.oMQOutConn;
	}

	/**
	 * Devuelve el valor del nombre de la cola de OUTPUT configurada.
	 */
	public String getOutQueueName() {
		return this.outQueueName;
	}

	/**
	 * Devuelve el valor del número de puerto del socket del MQ configurado.
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * Devuelve el valor de intervalo de espera máximo (TIMEOUT) para un read().
	 */
	public int getWaitInterval() {
		return this.waitInterval;
	}

	/**
	 * Devuelve el valor de tiempo en el que expiraran los mensajes puestos en cola.
	 */
	public int getExpiracion() {
		return this.expiracion;
	}

	/**
	 * Devuelve toda la información de configuración del NetProto en una String.
	 */
	public String toString() {
		return "Config MQ: Manager=" + this.getManagerName() + " Channel=" + this.getChannelName()
				+ " InQueue=" + this.getInQueueName() + " OutQueue=" + this.getOutQueueName();
	}

	/**
	 * Inicializa una conexión con el MQ en modo especificado (entrada o salida de la cola).
	 * 
	 * @exception MQException
	 * @exception NetException
	 */
	private MQComunicUtils initConn(String queueName, int openOptions) throws Exception {
		MQComunicUtils mqu = null;

		try {
			// Every setting is applied before returning, so callers never see a half-configured
			// connection.
			mqu = new MQComunicUtils(getAlias(), host, port, managerName, channelName, queueName,
					openOptions, this.waitInterval);
			mqu.setDump(this.isDump());
			mqu.setFlush(this.isFlush());
			mqu.setExpiracion(this.getExpiracion());
			mqu.setUseMessageIdAsCorrelationId(this.useMessageIdAsCorrelationId);

			if (this.replyToQueueName != null) {
				mqu.setReplyToQueueName(this.replyToQueueName);
			}
			
			if (this.replyToQueueManagerName != null) {
				mqu.setReplyToQueueManagerName(this.replyToQueueManagerName);
			}
			
			log.info("Conectado a Manager=" + managerName + " Channel=" + channelName + " Queue="
					+ queueName);

			return mqu;
		} catch (MQException e) {
			// On a connection-level failure all connections are closed so the next getter opens
			// fresh ones.
			if (isErrorParaReconexion(e,true))
				this.close();
			
			throw e;
		}
	}

	/**
	 * Inicializa la conexión INPUT con el MQ.
	 * 
	 * @exception MQException
	 * @exception NetException
	 */
	private void initInConn() throws Exception {
		// MQOO_INPUT_SHARED | MQOO_FAIL_IF_QUIESCING
		this.oMQInConn = this.initConn(this.inQueueName, 8194);
	}

	/**
	 * Inicializa la conexión OUTPUT con el MQ.
	 * 
	 * @exception MQException
	 * @exception NetException
	 */
	private void initOutConn() throws Exception {
		// MQOO_OUTPUT | MQOO_FAIL_IF_QUIESCING
		this.oMQOutConn = this.initConn((this.outQueueName != null ? this.outQueueName
				: this.inQueueName), 8208);
	}

	/**
	 * @exception NetException
	 * @exception Exception
	 * @see NetProto
	 */
	public void init() throws Exception {
		// Fails if either connection is already open, so init runs only once until close clears
		// both.
		if (this.oMQInConn != null || this.oMQOutConn != null)
			throw new NetException("Ya inicializado");

		this.initInConn();
		this.initOutConn();
	}

	/**
	 * Cerrar conexión INPUT con el MQ si es que está abierta.
	 */
	private void closeInConn() {
		if (this.oMQInConn != null) {
			oMQInConn.close();
			oMQInConn = null;
		}
	}

	/**
	 * Cerrar conexión OUTPUT con el MQ si es que está abierta.
	 */
	private synchronized void closeOutConn() {
		if (this.oMQOutConn != null) {
			// A child closes the shared connection through its parent, which closes it and clears
			// the parent's reference; other children keep their own references until they reopen.
			// A stale reference (the parent already dropped and closed it) leaves the parent's
			// current connection open.
			if (netMQProtoPadre != null) {
				synchronized (netMQProtoPadre) {
					if (netMQProtoPadre.oMQOutConn == oMQOutConn)
						netMQProtoPadre.closeOutConn();
				}
			} else
				oMQOutConn.close();
			
			oMQOutConn = null;
		}
	}
	
	/**
	 * Cerrar todas las conexiones con el MQ si es que están abiertas.
	 * 
	 * @see NetProto
	 */
	public void close() {
		this.closeInConn();
		this.closeOutConn();
	}

	/**
	 * Devuelve el primer mensaje disponible en la cola de INPUT.
	 * 
	 * @exception NetException
	 *                Fallo alguna operacion con el MQ, o hubo un TIMEOUT
	 * @exception Exception
	 * @see NetProto
	 */
	public byte[] read() throws Exception {
		MQComunicUtils conn = null;
		byte[] aRet = (byte[]) null;

		conn = this.getMQInConn();
		if (conn == null) {
			throw new NetException("No se puede obtener la cola de input (null)");
		}

		try {
			// The last stored message id is passed to select the entry, then replaced by the id of
			// the message just read.
			MQMessage msg = conn.nextEntry(getMessageId());
			aRet = conn.read(msg);
			this.setMessageId(msg.messageId);
		} catch (InterruptedIOException e) {
			throw new NetException("TIMEOUT");
		} catch (MQException e) {
			// 1 = MQCC_WARNING, 2 = MQCC_FAILED
			if (e.completionCode != 1) {
				log.error(this + " " +
						(e.completionCode == 2 ? "MQCC_FAILED" : "MQCC_UNKNOWN"), e);

				NetException nete = new NetException(e.getMessage() + "-" + e.getCause(), e);

				// Connection-level errors close both connections so the next read reconnects.
				if (isErrorParaReconexion(e,true)) {
					this.close();
					log.error(this + " Se debera reestablecer la conexi\u00f3n");
				}

				throw nete;

			} else {
				log.warn(this + " MQCC_WARNING", e);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			throw new NetException(e.getMessage(), e);
		}

		return aRet;
	}

	/**
	 * Pone un mensaje en la cola de OUTPUT.
	 * 
	 * @exception NetException
	 *                Fallo alguna operacion con el MQ
	 * @exception Exception
	 * @see NetProto
	 */
	public synchronized void write(byte[] aOutputBuf) throws Exception {
		MQComunicUtils conn = null;
		
		byte[] messageId = (byte[]) null;

		conn = this.getMQOutConn();

		if (conn == null) {
			throw new NetException("No se puede obtener la cola de output (null)");
		}

		try {
			// The returned id becomes the stored message id used by the next read or write.
			messageId = conn.write(aOutputBuf,getMessageId());
			this.setMessageId(messageId);
		} catch (MQException e) {
			// A failed put clears the stored id so a later call does not reuse a stale one.
			this.setMessageId(null);
			// 1 = MQCC_WARNING, 2 = MQCC_FAILED
			if (e.completionCode != 1) {
				log.error(this + " " +
						(e.completionCode == 2 ? "MQCC_FAILED" : "MQCC_UNKNOWN"), e);

				NetException nete = new NetException(e.getMessage() + "-" + e.getCause(), e);

				// A server ignores the quiescing reason and closes only the OUTPUT connection,
				// keeping its INPUT side listening; a client closes everything.
				if (isErrorParaReconexion(e,!isServer())) {
					if (isServer())
						this.closeOutConn();
					else
						this.close();
					
					log.error(this + " Se debera reestablecer la conexi\u00f3n");
				}

				throw nete;

			} else {
				log.warn(this + " MQCC_WARNING", e);
			}
		} catch (Exception e2) {
			log.error(e2.getMessage(), e2);

			throw new NetException(e2.getMessage(), e2);
		}
	}
	
	public byte[] getMessageId() {
		return messageId;
	}

	public void setMessageId(byte[] messageId) {
		this.messageId = messageId;
	}
}
