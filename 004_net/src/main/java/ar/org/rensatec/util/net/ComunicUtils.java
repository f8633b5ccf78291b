/*
 * An abstract base that holds the settings every transport shares: protocol, name, timeout, and
 * the dump, flush and error flags. Subclasses supply read, write and close, and call dump and
 * manageErrorComunic from their own I/O paths. The timeout is passed to the constructor and the
 * subclass decides how to use it; MQComunicUtils uses it as its get wait interval.
 */
package ar.org.rensatec.util.net;

import ar.org.rensatec.util.DumpUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * La base para todas las comunicaciones. Toma parámetros generales como timeout
 *
 */
public abstract class ComunicUtils
{
	private static final Log log = LogFactory.getLog(ComunicUtils.class);
	private int timeout = -1;
	/**
	 * Once set by manageErrorComunic, this stays true until a caller resets it with
	 * setErrorComunic(false).
	 */
	private boolean bErrorComunic = false;
	private boolean bFlush = true;
	private boolean bDump = false;
	private String nombre = null;
	private String protocolo = null;

	public ComunicUtils(String szProtocolo, String szNombre, int timeout)
	{
		this.protocolo = szProtocolo;
		this.nombre = szNombre;
		this.timeout = timeout;
	}

	public boolean isDump()
	{
		return bDump;
	}

	public void setDump(boolean dump)
	{
		this.bDump = dump;
	}

	public boolean isFlush()
	{
		return bFlush;
	}

	public void setFlush(boolean bFlush)
	{
		this.bFlush = bFlush;
	}

	public String  getNombre()
	{
		return nombre;
	}
	
	public void setNombre(String szNombre)
	{
		nombre = szNombre;
	}
	
	public String  getProtocolo()
	{
		return protocolo;
	}
	
	public void setProtocolo(String szProtocolo)
	{
		protocolo = szProtocolo;
	}
	
	public abstract byte[] read() throws Exception;

	public abstract void write(byte[] data) throws Exception;

	public abstract void close();

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	
	public boolean getErrorComunic()
	{
		return this.bErrorComunic;
	}
	
	public void setErrorComunic(boolean b)
	{
		this.bErrorComunic = b;
	}
	
	/**
	 * Records the failure, logs it, and rethrows the same exception, so the caller still gets the
	 * original type and stack.
	 */
	protected void manageErrorComunic(String szTexto, Exception e) throws Exception
	{
		this.setErrorComunic(true);
		log.error(szTexto + ": " + e.getMessage(), e);
		throw e;
	}
	
	protected void dump(byte[] aLongBuf, byte[] aDataBuf, boolean bEnvia)
	{
		byte[] aBuf = null;
		// Nothing is logged when dumping is off or there is no data; a null aLongBuf alone is
		// allowed.
		if (!isDump() || aDataBuf == null) return;
		// aLongBuf is placed in front of aDataBuf. For example, 2 plus 10 bytes gives a 12-byte
		// dump, shown as sent on the wire.
		if (aLongBuf != null)
		{
			aBuf = new byte[aLongBuf.length+aDataBuf.length];
			System.arraycopy(aLongBuf, 0, aBuf, 0, aLongBuf.length);
			System.arraycopy(aDataBuf, 0, aBuf, aLongBuf.length, aDataBuf.length);
		}
		else
		{
			aBuf = aDataBuf;
		}

		String szTitulo;
		if (bEnvia)
		{
			szTitulo = "Enviado a " + getProtocolo();
		}
		else
		{
			szTitulo = "Recibido de " + getProtocolo();
		}
		
		// This produces titles such as "Enviado a MQ/nombre (12 bytes)".
		if (getNombre() != null) szTitulo += "/" + getNombre();
		
		log.info(DumpUtils.dump(szTitulo + " (" + aBuf.length + " bytes)", aBuf));
	}
	
	
}
