/*
 * Tests a DES helper that turns text of at most 8 characters into 16 hex digits and back, using a
 * built-in default key or a given 16-hex-digit key, and its command-line entry point, whose
 * printed output is checked. The round trip with Ñ shows that a non-ASCII character survives both
 * directions.
 */
package ar.org.rensatec.util.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BBVA_CONS_DESTest {

	@Test
	public void encriptaYDesencriptaConLaClaveDefaultYConOtra() throws Exception {
		String conDefault = BBVA_CONS_DES.encriptar("HOLA");
		// One 8-byte block gives 16 hex digits.
		assertEquals(16, conDefault.length());
		assertEquals("HOLA", BBVA_CONS_DES.desencriptar(conDefault));
		// The one-argument form gives the same result as passing KCOM_DFLT.
		assertEquals(conDefault, BBVA_CONS_DES.encriptar(BBVA_CONS_DES.KCOM_DFLT, "HOLA"));

		String conClave = BBVA_CONS_DES.encriptar("133457799BBCDFF1", "12345678");
		// A different key gives a different ciphertext for the same text.
		assertNotEquals(BBVA_CONS_DES.encriptar("12345678"), conClave);
		assertEquals("12345678", BBVA_CONS_DES.desencriptar("133457799BBCDFF1", conClave));
		assertEquals("CAÑA", BBVA_CONS_DES.desencriptar(BBVA_CONS_DES.encriptar("CAÑA")));
	}

	@Test
	public void rechazaUnBufferLargoYUnCifradoQueNoEsDe16() throws Exception {
		try {
			// Nine characters exceed one block and are refused, not split.
			BBVA_CONS_DES.encriptar("123456789");
			fail();
		} catch (Exception e) {
			assertEquals("Longitud buffer supera 8", e.getMessage());
		}
		try {
			// A cipher string of 14 digits is rejected because it is not 16.
			BBVA_CONS_DES.desencriptar("0123456789ABCD");
			fail();
		} catch (Exception e) {
			assertEquals("Longitud buffer distinta a 16", e.getMessage());
		}
	}

	/**
	 * Captures System.out around main and restores it in finally, even if main throws.
	 */
	private static String correr(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true));
		try {
			BBVA_CONS_DES.main(args);
		} finally {
			System.setOut(out);
		}
		return salida.toString();
	}

	@Test
	public void laLineaDeComandosEncriptaODesencriptaYVerifica() throws Exception {
		String cifrado = BBVA_CONS_DES.encriptar("CLAVE");
		// -e encrypts and -d decrypts with the default key; the printed result must equal the
		// library call, and each run must also print Status OK.
		String e = correr("-e", "CLAVE");
		assertTrue(e, e.contains("El resultado fue: [" + cifrado + "]"));
		assertTrue(e, e.contains("Status OK"));
		String d = correr("-d", cifrado);
		assertTrue(d, d.contains("El resultado fue: [CLAVE]"));
		assertTrue(d, d.contains("Status OK"));
	}
}
