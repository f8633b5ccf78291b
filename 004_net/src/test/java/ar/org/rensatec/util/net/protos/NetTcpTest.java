/*
 * Tests framing over loopback TCP for NetTcpClient, NetTcpSrv and TcpComunicUtils. tcp.longPaquete
 * sets the width of a length prefix. It is ASCII digits by default and binary big-endian with
 * longPaqueteNetworkByteOrder, and it counts its own bytes unless longPaqueteIncluida is FALSE.
 * With no width set there is no prefix, and a reply ends after timeout2 ms of silence. Round trips
 * run a real server and client together, while enElCable plays the server by hand to check the
 * exact bytes. puertoLibre and cerrar are also used by DataSourceManagerTest.
 */
package ar.org.rensatec.util.net.protos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.TcpComunicUtils;
import ar.org.rensatec.util.net.protos.clients.NetTcpClient;
import ar.org.rensatec.util.net.protos.servers.NetTcpSrv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class NetTcpTest {

	/**
	 * Binds port 0 to learn a free port and releases it; another process could take it before the
	 * caller binds.
	 */
	public static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Defaults are a 3000 ms timeout and a 200 ms timeout2. claveValor pairs, applied afterwards,
	 * override or add to them.
	 */
	static Properties props(int port, String... claveValor) {
		Properties p = new Properties();
		p.setProperty("tcp.port", String.valueOf(port));
		p.setProperty("tcp.host", "127.0.0.1");
		p.setProperty("tcp.timeout", "3000");
		p.setProperty("tcp.timeout2", "200");
		for (int i = 0; i < claveValor.length; i += 2) {
			p.setProperty(claveValor[i], claveValor[i + 1]);
		}
		return p;
	}

	/** NetTcpSrv keeps its listening socket to itself. */
	public static void cerrar(NetTcpSrv srv) throws Exception {
		// ss is private, so it is read by reflection. Closing it frees the port and makes a
		// blocked accept throw.
		Field f = NetTcpSrv.class.getDeclaredField("ss");
		f.setAccessible(true);
		((ServerSocket) f.get(srv)).close();
	}

	/** One transaction between a NetTcpSrv that answers "OK:" plus the request and a NetTcpClient. */
	private static String transaccion(Properties p, String pedido) throws Exception {
		// Server and client take the same properties, so their framing agrees.
		final NetTcpSrv srv = new NetTcpSrv("srv", p, "");
		srv.initServidor();
		Thread t = new Thread() {
			public void run() {
				try {
					NetProto cx = srv.esperaNuevaCx();
					cx.write(("OK:" + new String(cx.read())).getBytes());
					cx.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		NetTcpClient cli = new NetTcpClient("cli", p, "");
		try {
			cli.open();
			return new String(cli.sendTrx(pedido.getBytes()));
		} finally {
			// The client closes first, then the server thread is awaited, then the listening
			// socket is closed.
			cli.close();
			t.join(5000);
			cerrar(srv);
		}
	}

	@Test
	public void servidorYClienteIntercambianUnaTransaccionEnCadaFormato() throws Exception {
		int port = puertoLibre();
		// In order: ASCII prefix counting itself, ASCII excluding itself, two-byte binary,
		// four-byte binary, and no prefix.
		assertEquals("OK:HOLA", transaccion(props(port, "tcp.longPaquete", "4"), "HOLA"));
		assertEquals("OK:HOLA", transaccion(props(puertoLibre(), "tcp.longPaquete", "4", "tcp.longPaqueteIncluida", "FALSE"), "HOLA"));
		assertEquals("OK:HOLA", transaccion(props(puertoLibre(), "tcp.longPaquete", "2", "tcp.longPaqueteNetworkByteOrder", "TRUE"), "HOLA"));
		assertEquals("OK:HOLA", transaccion(props(puertoLibre(), "tcp.longPaquete", "4", "tcp.longPaqueteNetworkByteOrder", "TRUE"), "HOLA"));
		assertEquals("OK:HOLA", transaccion(props(puertoLibre()), "HOLA"));
	}

	/** What the client puts on the wire for "HOLA", and what it makes of a framed "RTA". */
	private static void enElCable(byte[] esperado, byte[] respuesta, String... claveValor) throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			NetTcpClient cli = new NetTcpClient("cli", props(ss.getLocalPort(), claveValor), "");
			cli.open();
			try (Socket s = ss.accept()) {
				cli.write("HOLA".getBytes());
				InputStream in = s.getInputStream();
				ByteArrayOutputStream leido = new ByteArrayOutputStream();
				// Reads byte by byte until exactly the expected count has arrived.
				while (leido.size() < esperado.length) {
					leido.write(in.read());
				}
				assertArrayEquals(esperado, leido.toByteArray());
				s.getOutputStream().write(respuesta);
				s.getOutputStream().flush();
				assertEquals("RTA", new String(cli.read()));
			} finally {
				cli.close();
			}
		}
	}

	/**
	 * b must be single-byte text, since its char count sizes the copy.
	 */
	private static byte[] concat(byte[] a, String b) {
		byte[] r = new byte[a.length + b.length()];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b.getBytes(), 0, r, a.length, b.length());
		return r;
	}

	@Test
	public void elPrefijoDeLongitudVaComoSeConfigura() throws Exception {
		// "0008" counts the four prefix digits plus the four of HOLA; the reply's "0007" is 4 + 3
		// for RTA.
		enElCable("0008HOLA".getBytes(), "0007RTA".getBytes(), "tcp.longPaquete", "4");
		enElCable("0004HOLA".getBytes(), "0003RTA".getBytes(), "tcp.longPaquete", "4", "tcp.longPaqueteIncluida", "FALSE");
		// Two big-endian bytes that count themselves: 2 + 4 = 6, and 2 + 3 = 5 for the reply.
		enElCable(concat(new byte[] { 0, 6 }, "HOLA"), concat(new byte[] { 0, 5 }, "RTA"),
				"tcp.longPaquete", "2", "tcp.longPaqueteNetworkByteOrder", "TRUE");
		// Four bytes excluding themselves carry just 4 and 3.
		enElCable(concat(new byte[] { 0, 0, 0, 4 }, "HOLA"), concat(new byte[] { 0, 0, 0, 3 }, "RTA"),
				"tcp.longPaquete", "4", "tcp.longPaqueteNetworkByteOrder", "TRUE", "tcp.longPaqueteIncluida", "FALSE");
		// Without a prefix the reply ends with a silence of timeout2.
		enElCable("HOLA".getBytes(), "RTA".getBytes());
	}

	@Test
	public void dosMensajesJuntosSeLeenUnoPorVezYSinPrefijoHastaQueCierran() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			NetTcpClient cli = new NetTcpClient("cli", props(ss.getLocalPort(), "tcp.longPaquete", "4"), "");
			cli.open();
			try (Socket s = ss.accept()) {
				// Both frames go in one write. Each read takes exactly the prefixed count and
				// leaves the second frame in the stream.
				s.getOutputStream().write("0007UNO0007DOS".getBytes());
				assertEquals("UNO", new String(cli.read()));
				assertEquals("DOS", new String(cli.read()));
			} finally {
				cli.close();
			}
			// The three-argument form has no time between receives: the message ends when the peer closes.
			try (Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
				s.getOutputStream().write("RTA".getBytes());
				s.close();
				// Closing s first makes this read end at end of stream.
				assertEquals("RTA", new String(new TcpComunicUtils("cx", c, 3000).read()));
			}
		}
	}

	@Test
	public void unaRespuestaQueNoLlegaTerminaEnNetException() throws Exception {
		// A tcp.timeout of 300 lets the missing reply fail quickly.
		Properties p = props(puertoLibre(), "tcp.longPaquete", "4", "tcp.timeout", "300");
		final NetTcpSrv srv = new NetTcpSrv("srv", p, "");
		srv.initServidor();
		final CountDownLatch fin = new CountDownLatch(1);
		Thread t = new Thread() {
			public void run() {
				try {
					NetProto cx = srv.esperaNuevaCx();
					cx.read();
					// The server holds the connection open without answering until the latch
					// opens, so the client hits its read timeout, not end of stream.
					fin.await();
					cx.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		NetTcpClient cli = new NetTcpClient("cli", p, "");
		cli.open();
		try {
			cli.sendTrx("HOLA".getBytes());
			fail("Sin respuesta no hay transaccion");
		} catch (NetException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("TIMEOUT"));
		} finally {
			cli.close();
			// Released only after the client has closed, letting the server thread finish.
			fin.countDown();
			t.join(5000);
			cerrar(srv);
		}
	}

	@Test
	public void sinPuertoNoHayProtocolo() throws Exception {
		Properties p = new Properties();
		// "x" is not a port number, and the client rejects it with the same message as an unset
		// port.
		p.setProperty("tcp.port", "x");
		try {
			new NetTcpClient("cli", p, "");
			fail();
		} catch (NetException e) {
			assertEquals("Parametro obligatorio tcp.port no configurado", e.getMessage());
		}
	}
}
