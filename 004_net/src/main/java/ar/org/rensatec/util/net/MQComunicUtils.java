/*
 * Wraps one IBM MQ queue on one queue-manager connection. The constructor writes host, port and
 * channel into the static, process-wide MQEnvironment, then connects and opens the queue. Writes
 * build an MQMessage, placing the caller's Id in messageId or correlationId, and put it. Reads get
 * a message, optionally matched on that Id, and store its reply-to fields; the next write copies
 * those fields into the outgoing message. In autocommit mode each successful get or put is
 * committed at once. close must be called to release both the queue and the connection.
 */
package ar.org.rensatec.util.net;

import ar.org.rensatec.util.HexString;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encapsula la comunicación con MQSeries
 *
 */
public class MQComunicUtils extends ComunicUtils
{
	private static final Log log = LogFactory.getLog(MQComunicUtils.class);

	public static final int IN_OPEN_OPTIONS_DFLT= MQC.MQOO_INPUT_SHARED | MQC.MQOO_FAIL_IF_QUIESCING;
	public static final int OUT_OPEN_OPTIONS_DFLT = MQC.MQOO_OUTPUT  | MQC.MQOO_FAIL_IF_QUIESCING;

	/*
	 * Por omisión: convertir, fallar si quiesce, sin syncpoint, esperar
	 */
	public static final int IN_MSG_OPTIONS_DFLT= MQC.MQGMO_CONVERT | MQC.MQGMO_FAIL_IF_QUIESCING | MQC.MQGMO_NO_SYNCPOINT | MQC.MQGMO_WAIT;
	
	/*
	 * Por omisión: fallar si quiesce, sin syncpoint
	 */
	public static final int OUT_MSG_OPTIONS_DFLT= MQC.MQPMO_FAIL_IF_QUIESCING | MQC.MQPMO_NO_SYNCPOINT;


	MQQueueManager qMgr = null;
	MQQueue queue = null;
	/**
	 * A value of 0 means the direction-specific defaults below are used; any nonzero value
	 * replaces both the get and the put defaults.
	 */
	int options = 0;
	boolean commit = true;
	/**
	 * Copied into each outgoing message's expiry by write(byte[], byte[]).
	 */
	int expiracion = -1;
	/**
	 * Overwritten by every nextEntry and sent on every later write, so a reply goes back to
	 * whoever sent the last message read.
	 */
	String replyToQueueName = "";
	String replyToQueueManagerName= "";
	boolean useMessageIdAsCorrelationId = false;

	public MQComunicUtils(
		String nombreServidor,
		String host,
		int port,
		String MQManagerName,
		String MQChannelName,
		String MQQueueName,
		int openOptions,
		int waitInterval)
		throws Exception
	{
		super("MQ", nombreServidor, waitInterval);
		// These are static fields, so they apply to every queue manager the process creates
		// afterwards, not only to this one.
		MQEnvironment.hostname = host;
		MQEnvironment.port = port;
		MQEnvironment.channel = MQChannelName;
		
		MQEnvironment.disableTracing();
		
		// MQ's exception log is routed through a stream whose flush logs the accumulated text at
		// error level and then clears it.
		MQException.log = new OutputStreamWriter(new ByteArrayOutputStreamToLog4J()); //log tracing a Log4J
		
		MQEnvironment.properties.put("transport", "MQSeries");


		qMgr = new MQQueueManager(MQManagerName);
		// Discards any uncommitted unit of work left on the new connection before the queue is
		// used.
		qMgr.backout();

		try {
			// openOptions is used as given; the *_OPEN_OPTIONS_DFLT constants are only offered to
			// callers.
			queue = qMgr.accessQueue(MQQueueName, openOptions, null, null, null);
		} catch (MQException e) {
			// Sin cola no hay objeto que cierre la conexion: se desconecta aca
			qMgr.disconnect();
			throw e;
		}
		commit = true;

	}
	
	/**
	 * Configuro el tracing de los componentes MQ.
	 */
	public void setTracing(int level, OutputStream os)
	{
		if (os == null)
		{
			MQEnvironment.disableTracing();
		}
		else
		{
			MQEnvironment.enableTracing(level, os);
		}
	}

	public void setAutoCommit(boolean pcommit)
	{
		commit = pcommit;
	}

	public boolean getAutoCommit()
	{
		return commit;
	}

	/**
	 * Para el commit manual.
	 */
	public void commit() throws Exception
	{
		qMgr.commit();
	}

	/**
	 * Para el rollback manual.
	 */
	public void rollBack() throws IOException
	{
		try
		{
			qMgr.backout();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public void setMessageOptions(int options)
	{
		this.options = options;
	}

	private int getMessageOptions(boolean bInMsg)
	{
		// For example, options == 0 with bInMsg true yields IN_MSG_OPTIONS_DFLT, and any nonzero
		// options is returned for both directions.
		return options != 0 ? options : bInMsg ? IN_MSG_OPTIONS_DFLT : OUT_MSG_OPTIONS_DFLT;
	}

	public int getExpiracion()
	{
		return expiracion;
	}

	public void setExpiracion(int expiracion)
	{
		this.expiracion = expiracion;
	}

	
	public String getReplyToQueueManagerName()
	{
		return this.replyToQueueManagerName;
	}
	
	public void setReplyToQueueManagerName(String replyToQueueManagerName)
	{
		this.replyToQueueManagerName = replyToQueueManagerName;
	}
	
	
	public String getReplyToQueueName()
	{
		return this.replyToQueueName;
	}
	
	public void setReplyToQueueName(String replyToQueueName)
	{
		this.replyToQueueName = replyToQueueName;
	}
	
	public boolean isUseMessageIdAsCorrelationId()
	{
		return useMessageIdAsCorrelationId;
	}
	
	public void setUseMessageIdAsCorrelationId(boolean use)
	{
		this.useMessageIdAsCorrelationId = use;
	}
		
	public void close()
	{
		try
		{
			queue.close();
		}
		catch (Exception e)
		{
			log.error(this, e);
		}
		
		try
		{
			qMgr.disconnect();
		}
		catch (Exception e)
		{
			log.error(this, e);
		}
	}

	public byte[] read() throws Exception
	{
		return this.read((byte[])null);
	}
	
	public void write(byte[] aReq) throws Exception
	{
		this.write(aReq, null);
	}

	public MQMessage nextEntry() throws Exception
	{
		return this.nextEntry(null);
	}
	

	public MQMessage nextEntry(byte[] Id) throws Exception
	{
		MQMessage inMsg = new MQMessage();
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// The options are added onto those of a fresh MQGetMessageOptions, not assigned over them.
		gmo.options += getMessageOptions(true);

		// With no Id, the next available message is taken. With an Id, only a message whose
		// messageId or correlationId equals it is taken, chosen by the same flag that
		// write(byte[], byte[]) uses.
		if (Id != null)
		{
			if (isUseMessageIdAsCorrelationId())
			{
				gmo.matchOptions = MQC.MQMO_MATCH_MSG_ID;
				inMsg.messageId = Id;
				log.debug("Espera messageId=" + HexString.toHexString(inMsg.messageId));
			}
			else
			{
				gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;
				inMsg.correlationId = Id;
				log.debug("Espera correlationId=" + HexString.toHexString(inMsg.correlationId));
			}
		}

		gmo.waitInterval = getTimeout();

		obtenerMensaje(inMsg, gmo);

		// Stored so that the next write replies to this message's reply-to queue.
		setReplyToQueueName(inMsg.replyToQueueName);
		setReplyToQueueManagerName(inMsg.replyToQueueManagerName);


		log.debug("Recibio messageId=" + HexString.toHexString(inMsg.messageId));
		log.debug("Recibio correlationId=" + HexString.toHexString(inMsg.correlationId));
		log.debug("replyToQueueName=" + inMsg.replyToQueueName);
		log.debug("replyToQueueManagerName=" + inMsg.replyToQueueManagerName);

		return inMsg;
	}
	
	private void obtenerMensaje(MQMessage inMsg, MQGetMessageOptions gmo) throws Exception
	{
		try
		{
			queue.get(inMsg, gmo);
		}
		catch (Exception e)
		{
			log.error(this, e);

			MQException ex = (MQException) e;

			// A get that found no message within the wait interval becomes InterruptedIOException,
			// which lets callers tell a timeout apart from other failures; every other exception
			// is rethrown unchanged.
			if (ex.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
			{
				throw new InterruptedIOException("NO_MSG_AVAILABLE, waitInterval/timeout=" + getTimeout());
			}
			else
			{
				throw e;
			}
		}
		
		// Only reached after a successful get, so a timeout or error commits nothing.
		if (commit) qMgr.commit();
	}
	
	public byte[] read(MQMessage inMsg) throws Exception
	{
		byte[] ret = null;
		
		if (inMsg == null) return null;
		
		// Reads the unread body bytes into an array of exactly their length and dumps them as
		// received.
		ret = new byte[inMsg.getDataLength()];
		inMsg.readFully(ret);
		this.dump(null, ret, false);
		return ret;
	}
	
	public byte[] read(byte[] Id) throws Exception
	{
		return read(nextEntry(Id));
	}

	
	public byte[] sendMsg(MQMessage msg, boolean bIdNew) throws Exception
	{
		if (msg == null)
			throw new Exception("Falta mensaje");

		MQPutMessageOptions gmo = new MQPutMessageOptions();
		gmo.options += getMessageOptions(false);
		
		// Asks the queue manager to generate a fresh messageId; write(byte[], byte[]) sets this
		// only when no Id was supplied.
		if (bIdNew)	gmo.options += MQC.MQPMO_NEW_MSG_ID;

		if (msg.correlationId != null)
			log.debug("Envia correlationId=" + HexString.toHexString(msg.correlationId));

		queue.put(msg, gmo);
		
		// Read after put so it holds the id actually assigned, and saved before clearMessage
		// empties the message.
		byte[] messageID = msg.messageId;
		
		log.debug("Envio messageId=" + HexString.toHexString(msg.messageId) + " con expiracion=" + msg.expiry);
		
		msg.clearMessage();
		// In manual mode the put stays pending until commit() or rollBack().
		if (commit)
			qMgr.commit();

		return messageID;
	}
	
	public byte[] sendMsg(MQMessage msg) throws Exception
	{
		return sendMsg(msg, true);
	}

	public MQMessage newMsg(byte[] messageID)
	{
		MQMessage msg = new MQMessage();
		// With no id given, MQMI_NONE is used.
		msg.messageId = (messageID != null ? messageID : MQC.MQMI_NONE);
		msg.format = MQC.MQFMT_STRING;
		return msg;
	}

	public MQMessage newMsg()
	{
		return newMsg(null);
	}

	public void flush(MQMessage msg) throws Exception
	{
		if (msg == null)
			throw new Exception("Falta mensaje");
		try
		{
			// A message with nothing written to it is not put.
			if (msg.getMessageLength() > 0)
			{
				sendMsg(msg);
			}
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public void write(MQMessage msg, int data) throws Exception
	{
		if (msg == null)
			throw new Exception("Falta mensaje");
		try
		{
			msg.writeByte(data);
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public void writeString(MQMessage msg, String data) throws Exception
	{
		if (msg == null)
			throw new Exception("Falta mensaje");

		try
		{
			msg.writeString(data);
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns the messageId of the sent message, which a caller can later pass to read(byte[]) to
	 * wait for the matching reply. With useMessageIdAsCorrelationId set, Id becomes this message's
	 * own messageId; otherwise it becomes correlationId and a new messageId is generated only when
	 * Id is null.
	 */
	public byte[] write(byte[] aReq, byte[] Id) throws Exception
	{
		boolean bIdNew = false;
		MQMessage msg = newMsg();
		
		if (Id != null)
		{
			if (isUseMessageIdAsCorrelationId())
			{
				msg.messageId = Id;
			}
			else
			{
				msg.correlationId = Id;
			}
		}
		else
		{
			bIdNew = true; //tiene que setear un nuevo messageId
		}
		
		msg.write(aReq);
		msg.expiry = getExpiracion();

		msg.replyToQueueName = getReplyToQueueName();
		msg.replyToQueueManagerName = getReplyToQueueManagerName();
		
		this.dump(null, aReq, true);
		return sendMsg(msg, bIdNew);
	}

}
