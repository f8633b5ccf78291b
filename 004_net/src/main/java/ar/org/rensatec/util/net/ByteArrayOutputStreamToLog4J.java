package ar.org.rensatec.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Este OutputStream postea al Log .  Lo uso para el log de MQ para que me salga por log4j
 */
public class ByteArrayOutputStreamToLog4J extends ByteArrayOutputStream
{
	private static final Log log = LogFactory.getLog(ByteArrayOutputStreamToLog4J.class);

	public ByteArrayOutputStreamToLog4J()
	{
		super();
	}

	public ByteArrayOutputStreamToLog4J(int size)
	{
		super(size);
	}

	/**
	 * Each flush logs everything buffered since the last flush as one error entry, then empties
	 * the buffer so the next flush logs only new text.
	 */
	public void flush() throws IOException
	{
		super.flush();
		log.error(this.toString());
		this.reset();
	}
}
