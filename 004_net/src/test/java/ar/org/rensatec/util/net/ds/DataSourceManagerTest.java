/*
 * Tests DataSourceManager loading an XML description of a TCP data source, and the connection pool
 * it yields. Before the tests, a NetTcpSrv echo server runs on a free port with a 4-byte,
 * length-excluded, network-byte-order prefix; a daemon thread accepts connections and gives each
 * one its own thread. An XML file describing the same framing and a one-connection pool is then
 * written and loaded. Every test shares the static TcpDataSource, so each returns what it borrows,
 * and the pool counts checked later depend on that.
 */
package ar.org.rensatec.util.net.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetProto;
import ar.org.rensatec.util.net.protos.NetTcpTest;
import ar.org.rensatec.util.net.protos.servers.NetTcpSrv;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataSourceManagerTest {

	private static NetTcpSrv srv;
	private static TcpDataSource ds;

	/** An echo server framed as the data source says; "CORTA" closes the connection unanswered. */
	@BeforeClass
	public static void preparar() throws Exception {
		// The port was free when probed; the server binds it afterwards.
		int port = NetTcpTest.puertoLibre();
		Properties p = new Properties();
		p.setProperty("tcp.port", String.valueOf(port));
		p.setProperty("tcp.longPaquete", "4");
		p.setProperty("tcp.longPaqueteIncluida", "FALSE");
		p.setProperty("tcp.longPaqueteNetworkByteOrder", "TRUE");
		srv = new NetTcpSrv("eco", p, "");
		srv.initServidor();
		Thread t = new Thread() {
			public void run() {
				while (true) {
					try {
						// Blocks for the next client. Any exception, such as the listening socket
						// being closed in terminar, ends the accept thread.
						final NetProto cx = srv.esperaNuevaCx();
						new Thread() {
							public void run() {
								try {
									while (true) {
										byte[] m = cx.read();
										// Decoded text CORTA lets a client make the server drop
										// the connection without a reply; the invalidation test
										// uses this.
										if ("CORTA".equals(new String(m))) break;
										cx.write(m);
									}
								} catch (Exception e) {
								}
								// Reached when CORTA ends the loop or a read fails because the
								// client disconnected.
								cx.close();
							}
						}.start();
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		// Daemon, so the accept thread blocked in esperaNuevaCx does not keep the JVM alive.
		t.setDaemon(true);
		t.start();

		File xml = File.createTempFile("data-sources", ".xml");
		xml.deleteOnExit();
		try (PrintWriter pw = new PrintWriter(xml)) {
			pw.println("<?xml version=\"1.0\"?>");
			pw.println("<!DOCTYPE data-sources PUBLIC \"-//CNLS_netutils//DTD Data Sources Configuration//ES\" \"ds-config.dtd\">");
			pw.println("<data-sources>");
			pw.println(" <tcp-data-source name=\"eco\">");
			// timeBetweenRecvs 200 reappears later as the tcp property ecotcp.timeout2.
			pw.println("  <host>127.0.0.1</host><port>" + port + "</port><timeout>3000</timeout><timeBetweenRecvs>200</timeBetweenRecvs>");
			pw.println("  <longPaquete>4</longPaquete><longPaqueteIncluida>FALSE</longPaqueteIncluida><longPaqueteNBO>TRUE</longPaqueteNBO>");
			pw.println("  <protocolClassname>ar.org.rensatec.util.net.ds.SimpleTcpDataProtocol</protocolClassname>");
			// One active and one idle connection at most; the tests expect a borrow with that one
			// connection out to return null.
			pw.println("  <maxActive>1</maxActive><maxIdle>1</maxIdle><whenExhaustedAction>0</whenExhaustedAction><maxWait>500</maxWait>");
			pw.println(" </tcp-data-source>");
			pw.println("</data-sources>");
		}
		assertTrue(DataSourceManager.init(xml.getPath()));
		// Data sources are looked up by the name attribute of their element.
		ds = (TcpDataSource) DataSourceManager.getDataSource("eco");
	}

	@AfterClass
	public static void terminar() throws Exception {
		NetTcpTest.cerrar(srv);
	}

	@Test
	public void elArchivoDaUnTcpDataSourceConSuConfiguracion() {
		assertEquals("eco", ds.getName());
		assertEquals("127.0.0.1", ds.getHost());
		assertEquals("200", ds.getTimeBetweenRecvs());
		assertEquals(1, ds.getMaxActive());
		assertEquals(500, ds.getMaxWait());
		Properties tcp = ds.getTcpProps();
		// The tcp properties are keyed by the data source name plus "tcp.", so "eco" gives
		// "ecotcp.port".
		assertEquals(ds.getPort(), tcp.getProperty("ecotcp.port"));
		assertEquals("TRUE", tcp.getProperty("ecotcp.longPaqueteNetworkByteOrder"));
		assertEquals("200", tcp.getProperty("ecotcp.timeout2"));
	}

	@Test
	public void prestaUnaConexionQueTransaccionaYVuelveAlPool() throws Exception {
		// sendTrx writes the framed request and reads the framed echo back.
		ITcpDataProtocol prot = (ITcpDataProtocol) ds.borrowObject();
		assertEquals("HOLA", new String(prot.sendTrx("HOLA".getBytes())));
		// A pool of one lends nothing more while it is out.
		assertNull(ds.borrowObject());
		ds.returnObject(prot);
		assertEquals(0, ds.getNumActive());
		assertEquals(1, ds.getNumIdle());

		ITcpDataProtocol otra = (ITcpDataProtocol) ds.borrowObject();
		// An identity check: the idle connection is lent again, not reopened.
		assertTrue(prot == otra);
		ds.returnObject(otra);
	}

	@Test
	public void unaConexionQueFalloVuelveInvalidada() throws Exception {
		ITcpDataProtocol prot = (ITcpDataProtocol) ds.borrowObject();
		try {
			// The server closes without answering, so the read fails with NetException and the
			// protocol keeps a communication-error flag.
			prot.sendTrx("CORTA".getBytes());
			fail("El servidor corto sin responder");
		} catch (NetException e) {
			assertTrue(prot.getErrorComunic());
		}
		// Returning a flagged connection drops it: afterwards it is counted neither active nor
		// idle.
		ds.returnObject(prot);
		assertEquals(0, ds.getNumActive());
		assertEquals(0, ds.getNumIdle());

		// The next borrow builds a fresh connection that transacts normally.
		ITcpDataProtocol nueva = (ITcpDataProtocol) ds.borrowObject();
		assertNotNull(nueva);
		assertFalse(nueva == prot);
		assertEquals("OTRA", new String(nueva.sendTrx("OTRA".getBytes())));
		ds.returnObject(nueva);
	}
}
