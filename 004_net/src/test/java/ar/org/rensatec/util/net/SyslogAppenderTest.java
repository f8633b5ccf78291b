/*
 * Tests two log4j helpers from this package. The first is a SyslogAppender that sends each event
 * as UDP datagrams, here to a loopback socket on an ephemeral port that the test reads back and
 * compares as text. The second is ByteArrayOutputStreamToLog4J, whose written bytes are checked,
 * through an inline capturing appender, to reach its logger only on flush.
 */
package ar.org.rensatec.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.AppenderSkeleton;
import org.junit.Test;

public class SyslogAppenderTest {

	/**
	 * Receives one datagram of up to 2048 bytes and decodes only its received length with the
	 * platform charset. It blocks until the socket timeout if nothing arrives.
	 */
	private static String recibir(DatagramSocket udp) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		udp.receive(p);
		return new String(p.getData(), 0, p.getLength());
	}

	@Test
	public void mandaElMensajeConProcesoYFacilityAlSyslog() throws Exception {
		try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// Three seconds bounds every receive, so a missing datagram fails the test with a
			// timeout rather than hanging it.
			udp.setSoTimeout(3000);
			SyslogAppender app = new SyslogAppender();
			app.setLayout(new PatternLayout("%m"));
			app.setSyslogHost("127.0.0.1:" + udp.getLocalPort());
			app.setFacility("LOCAL0");
			app.setFacilityPrinting(true);
			app.setProcess("importador");
			Logger logger = Logger.getLogger("prueba.syslog");
			logger.addAppender(app);
			// With additivity off, the event goes only to this appender and not also to the root
			// logger's appenders.
			logger.setAdditivity(false);

			logger.info("hola syslog");
			// LOCAL0 (16) and INFO (6): priority 16 * 8 + 6.
			assertEquals("<134>importador: local0:hola syslog", recibir(udp));

			// An event with a throwable gives several datagrams with the same priority: the
			// message, the exception line, then stack frames. ERROR is 3, so 16 * 8 + 3 = 131.
			logger.error("con traza", new IllegalStateException("falla"));
			assertEquals("<131>importador: local0:con traza", recibir(udp));
			assertEquals("<131>java.lang.IllegalStateException: falla", recibir(udp));
			// Only the prefix of the first frame is checked, since frame text depends on the
			// running code.
			assertTrue(recibir(udp).startsWith("<131>    at "));
			app.close();
		}
	}

	@Test
	public void loEscritoSeLogueaAlHacerFlush() throws Exception {
		final StringBuilder logueado = new StringBuilder();
		// The stream logs through the logger named after its own class, so the capturing appender
		// is attached there.
		Logger logger = Logger.getLogger(ByteArrayOutputStreamToLog4J.class);
		logger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logueado.append(e.getLevel()).append(' ').append(e.getMessage()).append('|');
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		ByteArrayOutputStreamToLog4J os = new ByteArrayOutputStreamToLog4J();
		os.write("primero".getBytes());
		// Nothing reaches the logger before flush. Each flush then logs what was written since the
		// previous one at ERROR, as the final string shows.
		assertEquals("", logueado.toString());
		os.flush();
		os.write("segundo".getBytes());
		os.flush();
		assertEquals("ERROR primero|ERROR segundo|", logueado.toString());
	}
}
