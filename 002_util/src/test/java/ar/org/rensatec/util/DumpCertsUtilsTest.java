/*
 * Tests the text dump of certificates. A one-time setup uses the JDK's keytool to build a PKCS12
 * key store holding a key entry and a trusted-certificate entry, then each test dumps that store
 * and checks the text. Expected fingerprints are computed here from the certificates' encodings,
 * so they match whatever keys keytool generated. The setup must run before any test, because every
 * test reads the shared static store.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class DumpCertsUtilsTest {

	/**
	 * Set once in preparar and only read afterwards.
	 */
	private static KeyStore ks;

	/** Runs the JDK's keytool; the HTTPS tests make their certificates with it too. */
	public static void keytool(String... args) throws Exception {
		// The keytool path takes slot 0, and the caller's arguments are shifted one place after
		// it.
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Standard error is merged in and the output is read to the end before waitFor, so the
		// process cannot block on a full pipe, and a failing run shows its output as the assertion
		// message.
		String salida = new String(p.getInputStream().readAllBytes());
		assertEquals(salida, 0, p.waitFor());
	}

	/** A key store with a key entry and a trusted certificate entry. */
	@BeforeClass
	public static void preparar() throws Exception {
		// A new temporary directory on each run means keytool never finds an alias left over from
		// an earlier run.
		File dir = Files.createTempDirectory("certs").toFile();
		String store = dir + "/prueba.p12";
		keytool("-genkeypair", "-alias", "clave", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Prueba, O=Rensatec",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store, "-storepass", "secreto");
		// The signing key pair lives in its own store, so the test store receives only its
		// certificate and no private key.
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=CA Prueba",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", dir + "/ca.p12", "-storepass", "secreto");
		keytool("-exportcert", "-alias", "ca", "-keystore", dir + "/ca.p12", "-storepass", "secreto", "-file", dir + "/ca.der");
		// The exported DER certificate is imported without a prompt, under an alias of its own.
		keytool("-importcert", "-noprompt", "-alias", "confiable", "-file", dir + "/ca.der", "-storetype", "PKCS12",
				"-keystore", store, "-storepass", "secreto");
		// The store type and password must match those passed to keytool.
		ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, "secreto".toCharArray());
		}
	}

	/**
	 * Hashes the certificate's DER encoding with the given algorithm and formats the digest as
	 * colon-separated hex, the form the dump is expected to print.
	 */
	private static String huella(String algoritmo, String alias) throws Exception {
		return HexString.toHexStringCon2Ptos(MessageDigest.getInstance(algoritmo).digest(ks.getCertificate(alias).getEncoded()));
	}

	@Test
	public void listaLasEntradasDelKeyStoreConSusHuellas() throws Exception {
		String dump = DumpCertsUtils.dumpCerts("Prueba", ks);
		// The header ends with a newline; the footer has none.
		assertTrue(dump, dump.startsWith("-----Prueba - COMIENZO -----\n"));
		assertTrue(dump, dump.endsWith("-----Prueba - FIN -----"));
		assertTrue(dump, dump.contains("KeyEntry 'clave'. Cadena de certificados obtenida:\n Certificate 1:\n  Asunto: CN=Prueba, O=Rensatec\n"));
		assertTrue(dump, dump.contains("TrustedCertificateEntry 'confiable':\n  Asunto: CN=CA Prueba\n"));
		X509Certificate cert = (X509Certificate) ks.getCertificate("clave");
		assertTrue(dump, dump.contains("  Nro. de serie: " + cert.getSerialNumber() + "\n"));
		assertTrue(dump, dump.contains("  Valido hasta: " + cert.getNotAfter() + "\n"));
		// Both certificates were made valid for 2 days, so they are current when the test runs.
		assertTrue(dump, dump.contains("  Validez: VIGENTE\n"));
		assertTrue(dump, dump.contains("  Huella digital (SHA1): " + huella("SHA-1", "clave") + "\n"));
		assertTrue(dump, dump.contains("  Huella digital (MD5): " + huella("MD5", "confiable") + "\n"));
	}

	@Test
	public void listaUnArrayDeCertificados() throws Exception {
		// In the array form, certificates are numbered from 1 in array order.
		X509Certificate[] certs = { (X509Certificate) ks.getCertificate("clave"), (X509Certificate) ks.getCertificate("confiable") };
		String dump = DumpCertsUtils.dumpCerts("Array", certs);
		assertTrue(dump, dump.contains(" Certificate 2:\n  Asunto: CN=CA Prueba\n"));
		// The JDK's certificates carry no fingerprints.
		assertFalse(dump, dump.contains("Huella"));
		// A null array with a null title gives an empty string, not a header and footer.
		assertEquals("", DumpCertsUtils.dumpCerts(null, (X509Certificate[]) null));
	}
}
