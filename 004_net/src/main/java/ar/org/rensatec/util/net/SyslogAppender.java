package ar.org.rensatec.util.net;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.SyslogQuietWriter;
import org.apache.log4j.helpers.SyslogWriter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * SyslogAppender que antepone el nombre del proceso a cada mensaje.
 */
public class SyslogAppender extends org.apache.log4j.net.SyslogAppender
{
	/**
	 * Constante para longitud de packet.
	 */
	static final int MAX_PACKET_LENGTH = 1024;
	/**
	 * Constante para longitud de las partes.
	 */
	static final int MAX_PRI_PART_LENGTH = 5;
	/**
	 * Constante de tab
	 */
	static final String TAB = "    ";
	
	/**
	 * This writer and the facility fields are this class's own and hide those of the superclass,
	 * so the superclass setters do not reach them.
	 */
	SyslogQuietWriter sqw;
	//for unix syslog(3) calls
	int syslogFacility = LOG_USER;
	String syslogHost;
	String facilityStr = "user:";
	String process = null;
	boolean divideMsg = false;
	
	public SyslogAppender()
	{
		super();
	}

	public SyslogAppender(Layout layout, int syslogFacility)
	{
		super(layout, syslogFacility);
	}

	public SyslogAppender(Layout layout, String syslogHost, int syslogFacility)
	{
		super(layout, syslogHost, syslogFacility);
	}

	public String getProcess()
	{
		return this.process;
	}

	public void setProcess(String process)
	{
		this.process = process;
	}

	public void setDivideMsg(boolean on)
	{
		this.divideMsg = on;
	}

	public boolean getDivideMsg()
	{
		return this.divideMsg;
	}


	public synchronized void close()
	{
		// Closes and drops the writer; later appends report a missing syslog host.
		this.closed = true;
		closeWriter();
		this.sqw = null;
	}

	public String getFacility()
	{
		return SyslogAppender.getFacilityString(syslogFacility);
	}

	public String getSyslogHost()
	{
		return syslogHost;
	}

	private void initSyslogFacilityStr()
	{
		facilityStr = getFacilityString(syslogFacility);

		if (facilityStr == null)
		{
			System.err.println("\"" + syslogFacility + "\" is an unknown syslog facility. Defaulting to \"USER\".");
			this.syslogFacility = LOG_USER;
			// Unknown facilities fall back to USER, keeping the facility number and the prefix
			// text in step.
			facilityStr = "user:";
		}
		else
		{
			facilityStr += ":";
		}
	}

	public void setFacility(String facilityName)
	{
		if (facilityName == null)
		{
			return;
		}
		syslogFacility = getFacility(facilityName);
		if (syslogFacility == -1)
		{
			System.err.println("[" + facilityName + "] is an unknown syslog facility. Defaulting to [USER].");
			this.syslogFacility = LOG_USER;
		}

		initSyslogFacilityStr();

		// If there was already an established connection, we have to reset it.
		if (sqw != null)
		{
			// Updates a writer that is already open so later messages use the new facility.
			sqw.setSyslogFacility(this.syslogFacility);
		}
	}

	private void closeWriter()
	{
		if (this.sqw != null)
		{
			try
			{
				this.sqw.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public void setSyslogHost(String syslogHost)
	{
		closeWriter();
		// The writer is created here with the facility current at this moment, so a facility set
		// later reaches it only through setFacility.
		this.sqw = new SyslogQuietWriter(new SyslogWriter(syslogHost), syslogFacility, errorHandler);
		this.syslogHost = syslogHost;
	}

	public String getProcessForMsg()
	{
		String proc = getProcess();
		// An empty prefix when no process is set, otherwise for example "app: ".
		return (proc == null ? "" : proc + ": ");
	}

	/**
	 * Escribe el evento al syslog, con el proceso y la facility como prefijo.
	 * Si divideMsg está activo no se escribe el mensaje, solo la traza de la excepción.
	 */
	public void append(LoggingEvent event)
	{
		if (!isAsSevereAsThreshold(event.getLevel()))
		{
			return;
		}
		if (sqw == null)
		{
			errorHandler.error("No syslog host is set for SyslogAppedender named \"" + this.name + "\".");
			return;
		}

		sqw.setLevel(event.getLevel().getSyslogEquivalent());

		// Prefix order is process first, then the facility name when facility printing is on.
		String tag = this.getProcessForMsg() + (this.getFacilityPrinting() ? facilityStr : "");
		String fmtMsg = layout.format(event);
		String buffer = tag + fmtMsg;
		// With divideMsg on, the formatted message is skipped and only the stack trace lines below
		// are written.
		if (!getDivideMsg())
		{
			sqw.write(buffer);
		}

		// The stack trace is written only when the layout leaves it out of its own output.
		if (layout.ignoresThrowable())
		{
			String[] s2 = event.getThrowableStrRep();
			if (s2 != null)
			{
				int len = s2.length;
				if (len > 0)
				{
					sqw.write(s2[0]);
					for (int i = 1; i < len; i++)
					{
						// Each trace line after the first loses its first character and is
						// indented with four spaces, each written as its own syslog message.
						sqw.write(TAB + s2[i].substring(1));
					}
				}
			}
		}


	}



}
