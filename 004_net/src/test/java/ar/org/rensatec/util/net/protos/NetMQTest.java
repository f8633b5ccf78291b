/*
 * Tests NetMQClient and NetMQSrv exchanging requests and replies over two MQ queues. A server
 * thread takes requests from PEDIDOS and answers on RESPUESTAS with "RTA:" before the text. The
 * client writes PEDIDOS and reads RESPUESTAS, so its properties swap the two queue names. The
 * cases cover reply matching with and without mq.useMessageIdAsCorrelationId, skipping a foreign
 * reply, and a read that times out with nobody answering.
 */
package ar.org.rensatec.util.net.protos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.clients.NetMQClient;
import ar.org.rensatec.util.net.protos.servers.NetMQSrv;

import java.util.Properties;

import org.junit.Test;

public class NetMQTest {

	/**
	 * claveValor holds alternating keys and values applied after the defaults, so they override
	 * them. A null out leaves mq.outQueueName unset.
	 */
	private static Properties props(String manager, String in, String out, String... claveValor) {
		Properties p = new Properties();
		p.setProperty("mq.host", "localhost");
		p.setProperty("mq.port", "1414");
		p.setProperty("mq.managerName", manager);
		p.setProperty("mq.channelName", "CANAL.PRUEBA");
		p.setProperty("mq.inQueueName", in);
		if (out != null) p.setProperty("mq.outQueueName", out);
		p.setProperty("mq.timeout", "3000");
		for (int i = 0; i < claveValor.length; i += 2) {
			p.setProperty(claveValor[i], claveValor[i + 1]);
		}
		return p;
	}

	/** A NetMQSrv in its own thread answers n requests, each through the NetMQ1MsgSrv it hands out. */
	private static Thread servidor(final NetMQSrv srv, final int n) throws Exception {
		// Initialized before the thread starts, so the server is ready before the client puts its
		// first request.
		srv.initServidor();
		Thread t = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < n; i++) {
						NetProto cx = srv.esperaNuevaCx();
						// Each connection handed out serves one request and its reply, then is
						// closed.
						cx.write(("RTA:" + new String(cx.read())).getBytes());
						cx.close();
					}
				} catch (Exception e) {
					// Errors are only printed; the client side then fails on its own assertion or
					// timeout.
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	private static void conversar(String manager, String... claveValor) throws Exception {
		NetMQSrv srv = new NetMQSrv("srv", props(manager, "PEDIDOS", "RESPUESTAS", claveValor), "");
		Thread t = servidor(srv, 2);
		NetMQClient cli = new NetMQClient("cli", props(manager, "RESPUESTAS", "PEDIDOS", claveValor), "");
		cli.open();
		try {
			assertEquals("RTA:UNO", new String(cli.sendTrx("UNO".getBytes())));
			assertEquals("RTA:DOS", new String(cli.sendTrx("DOS".getBytes())));
		} finally {
			// Waits at most five seconds for the server thread before closing the client and the
			// server, so the thread is not cut off mid-reply.
			t.join(5000);
			cli.close();
			srv.close();
		}
	}

	@Test
	public void elServidorRespondeCadaPedidoPorCorrelationId() throws Exception {
		conversar("QM.CORREL");
	}

	@Test
	public void elServidorRespondeCadaPedidoPorMessageId() throws Exception {
		conversar("QM.MSGID", "mq.useMessageIdAsCorrelationId", "TRUE");
	}

	@Test
	public void unaRespuestaAjenaNoLlegaAlPedido() throws Exception {
		// A reply correlated with some other request waits in the replies queue.
		NetMQClient otro = new NetMQClient("otro", props("QM.AJENA", "PEDIDOS", "RESPUESTAS"), "");
		otro.open();
		// otro reads PEDIDOS and writes RESPUESTAS. AJENA therefore lands in the replies queue
		// with this fixed 24-byte id, ahead of the real reply, and the client must pass over it.
		otro.setMessageId("OTRO-PEDIDO-000000000000".getBytes());
		otro.write("AJENA".getBytes());
		NetMQSrv srv = new NetMQSrv("srv", props("QM.AJENA", "PEDIDOS", "RESPUESTAS"), "");
		Thread t = servidor(srv, 1);
		NetMQClient cli = new NetMQClient("cli", props("QM.AJENA", "RESPUESTAS", "PEDIDOS"), "");
		cli.open();
		try {
			// Getting RTA:MIO and not AJENA shows the client's read picked the reply to its own
			// request.
			assertEquals("RTA:MIO", new String(cli.sendTrx("MIO".getBytes())));
		} finally {
			t.join(5000);
			cli.close();
			otro.close();
			srv.close();
		}
	}

	@Test
	public void sinRespuestaLaLecturaTerminaEnTimeout() throws Exception {
		// mq.timeout 200 overrides the default 3000, and no server reads PEDIDOS.
		NetMQClient cli = new NetMQClient("cli", props("QM.MUDO", "RESPUESTAS", "PEDIDOS", "mq.timeout", "200"), "");
		cli.open();
		try {
			cli.sendTrx("HOLA".getBytes());
			fail("Nadie responde");
		} catch (NetException e) {
			// The empty wait surfaces as a NetException whose message is exactly TIMEOUT.
			assertEquals("TIMEOUT", e.getMessage());
		} finally {
			cli.close();
		}
	}
}
