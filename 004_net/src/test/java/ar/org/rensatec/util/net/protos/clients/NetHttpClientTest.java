/*
 * Tests NetHttpClient against local JDK HttpServer and HttpsServer instances that share one echo
 * handler. Setup uses keytool to build a PKCS12 key for localhost, its DER export in a certs
 * folder and a trust store holding it, then starts HTTPS with that key. Client properties are
 * prefixed with "h.netHttpClient.". The cases cover GET and POST with parameter maps and raw
 * bodies, non-200 status, response size limits, trust by store or by certificate folder, hostname
 * checks, basic credentials, and AxisNetHTTPClient.
 */
package ar.org.rensatec.util.net.protos.clients;

import static ar.org.rensatec.util.DumpCertsUtilsTest.keytool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.org.rensatec.util.net.NetException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.HttpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetHttpClientTest {

	private static HttpServer http;
	private static HttpsServer https;
	private static File dir;

	/** "/eco" answers the method, the query and the body; "/error" answers 500; "/sinLargo" sends no length. */
	private static final HttpHandler ECO = new HttpHandler() {
		public void handle(HttpExchange ex) throws java.io.IOException {
			// ISO-8859-1 maps each byte to one char and back, so body bytes are echoed unchanged.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// The answer is method, raw query and body joined by spaces. An absent query prints
			// "null", as in "POST null a=1&b=dos".
			byte[] rta = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.ISO_8859_1);
			// A length of 0 makes the JDK server send a chunked body with no Content-Length.
			// /error still sends the echo body, with status 500.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/error") ? 500 : 200,
					ex.getRequestURI().getPath().equals("/sinLargo") ? 0 : rta.length);
			OutputStream os = ex.getResponseBody();
			os.write(rta);
			os.close();
		}
	};

	@BeforeClass
	public static void preparar() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ECO);
		http.start();

		// A server certificate for "localhost" only, its trust store and its DER file in a folder.
		dir = Files.createTempDirectory("https").toFile();
		new File(dir, "certs").mkdir();
		// The SAN dns:localhost is what lets hostname verification accept localhost and refuse
		// 127.0.0.1. The certificate is valid for two days.
		keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", dir + "/srv.p12", "-storepass", "secreto", "-keypass", "secreto");
		keytool("-exportcert", "-alias", "srv", "-keystore", dir + "/srv.p12", "-storepass", "secreto", "-file", dir + "/certs/srv.der");
		keytool("-importcert", "-noprompt", "-alias", "srv", "-file", dir + "/certs/srv.der", "-storetype", "PKCS12",
				"-keystore", dir + "/trust.p12", "-storepass", "secreto");

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "srv.p12"))) {
			ks.load(in, "secreto".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secreto".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are given, so the server presents srv's key and platform defaults fill
		// the rest.
		ctx.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", ECO);
		// "/privado" asks for a user and answers the credentials it got.
		https.createContext("/privado", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (auth == null) {
					ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cfs\"");
				}
				// String.valueOf(null) is "null", so an unauthenticated request gets 401 with body
				// "null".
				byte[] rta = String.valueOf(auth).getBytes();
				ex.sendResponseHeaders(auth == null ? 401 : 200, rta.length);
				ex.getResponseBody().write(rta);
				ex.close();
			}
		});
		// Each exchange in its own thread: a refused client leaves its connection open.
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	@AfterClass
	public static void terminar() {
		// A delay of 0 stops the servers without waiting for open exchanges.
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Every claveValor key gets the "h.netHttpClient." prefix, like the url.
	 */
	private static NetHttpClient cliente(String url, String... claveValor) throws Exception {
		Properties p = new Properties();
		p.setProperty("h.netHttpClient.url", url);
		for (int i = 0; i < claveValor.length; i += 2) {
			p.setProperty("h.netHttpClient." + claveValor[i], claveValor[i + 1]);
		}
		return new NetHttpClient("h", p, "h");
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/**
	 * LinkedHashMap keeps insertion order, so the encoded parameters are always a=1&b=dos.
	 */
	private static Map<String, String> params() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("a", "1");
		m.put("b", "dos");
		return m;
	}

	@Test
	public void getYPostConParametrosYConCuerpo() throws Exception {
		// A GET carries the parameters in the query and an empty body, hence the trailing space.
		assertEquals("GET a=1&b=dos ", cliente(url("/eco")).execute(params()));
		assertEquals("POST null a=1&b=dos", cliente(url("/eco"), "method", "POST").execute(params()));

		NetHttpClient get = cliente(url("/eco"));
		get.open();
		// With sendTrx, a GET sends the given bytes as its query string.
		assertEquals("GET x=9 ", new String(get.sendTrx("x=9".getBytes())));
		get.close();

		NetHttpClient post = cliente(url("/eco"), "method", "POST");
		post.open();
		assertEquals("POST null <pedido/>", new String(post.sendTrx("<pedido/>".getBytes())));
		post.close();
		// The bytes of a raw body go as they are, whatever their charset.
		post.setContentType("text/xml; charset=ISO-8859-1");
		post.open();
		assertEquals("POST null <p>\u00d1</p>", new String(post.sendTrx("<p>\u00d1</p>".getBytes(StandardCharsets.ISO_8859_1))));
		post.close();

		// The stream variant hands back the unread body, and the caller closes it.
		InputStream is = cliente(url("/eco")).executeAndGetStream(params());
		assertEquals("GET a=1&b=dos ", new String(is.readAllBytes()));
		is.close();
	}

	@Test
	public void unEstadoDistintoDe200EsNetException() throws Exception {
		try {
			cliente(url("/error")).execute(params());
			fail("500 no es respuesta");
		} catch (NetException e) {
			// Status 500 turns into a NetException whose message contains "HTTP Status".
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP Status"));
		}
	}

	@Test
	public void laRespuestaSeTruncaOSeRechazaPasadoElMaximo() throws Exception {
		// maxSize 9 with truncation keeps the first nine of the 14 bytes of "GET a=1&b=dos ",
		// giving "GET a=1&b".
		assertEquals("GET a=1&b", cliente(url("/eco"), "response.maxSize", "9", "response.seTrunca", "TRUE").execute(params()));
		// /sinLargo declares no length, and its 14 bytes fit under 100, so they arrive whole.
		assertEquals("GET a=1&b=dos ", cliente(url("/sinLargo"), "response.maxSize", "100", "response.seTrunca", "TRUE").execute(params()));
		try {
			// Without seTrunca, a declared length of 14 above the limit of 9 is refused with a
			// message naming that length.
			cliente(url("/eco"), "response.maxSize", "9").execute(params());
			fail("La respuesta pasa el maximo");
		} catch (NetException e) {
			assertEquals("Error de protocolo: Content-Length is 14", e.getMessage());
		}
	}

	private static String https(String host, String... claveValor) throws Exception {
		return cliente("https://" + host + ":" + https.getAddress().getPort() + "/eco", claveValor).execute(params());
	}

	@Test
	public void httpsConfiaEnElServidorPorTrustStoreOPorCarpetaDeCertificados() throws Exception {
		// The default trust store is switched off and an explicit PKCS12 trust store with its
		// password is used instead.
		assertEquals("GET a=1&b=dos ", https("localhost", "trustStore.usaDflt", "FALSE",
				"javax.net.ssl.trustStore", dir + "/trust.p12", "javax.net.ssl.trustStorePassword", "secreto",
				"javax.net.ssl.trustStoreType", "PKCS12"));
		// A certificates folder holding srv.der is enough to trust the server.
		assertEquals("GET a=1&b=dos ", https("localhost", "trustStore.certsPath", dir + "/certs"));
		// The expected header is the Basic encoding of the configured username and password, which
		// /privado echoes once it receives them.
		assertEquals("Basic dXN1YXJpbzpjbGF2ZQ==", cliente("https://localhost:" + https.getAddress().getPort() + "/privado",
				"trustStore.certsPath", dir + "/certs", "credential.username", "usuario", "credential.password", "clave").execute(params()));
	}

	@Test
	public void httpsRechazaUnHostQueNoEsElDelCertificado() throws Exception {
		try {
			https("127.0.0.1", "trustStore.certsPath", dir + "/certs");
			fail("El certificado es de localhost");
		} catch (NetException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1"));
		}
		// With hostname verification off, the same certificate is accepted at 127.0.0.1.
		assertEquals("GET a=1&b=dos ", https("127.0.0.1", "trustStore.certsPath", dir + "/certs",
				"http.connection.hostnameVerification", "FALSE"));
	}

	@Test
	public void httpsSinConfiarEnElServidorFalla() throws Exception {
		try {
			// With no trust settings, the handshake against this self-signed certificate fails as
			// a NetException.
			https("localhost");
			fail("Nadie confia en el certificado");
		} catch (NetException e) {
		}
	}

	@Test
	public void axisConfiguraElClienteConLaUrlDada() throws Exception {
		AxisNetHTTPClient axis = new AxisNetHTTPClient("axis", new Properties(), "a");
		// getRelativeUrl returns the given URL whole, and sendTrx sends the bytes as the GET
		// query.
		axis.configureClient(new URL(url("/eco")), new HttpClient());
		assertEquals(url("/eco"), axis.getRelativeUrl());
		assertEquals("GET q=1 ", new String(axis.sendTrx("q=1".getBytes())));
	}
}
