/*
 * Checks CipherUtils: encrypting and decrypting single values with keys taken from a Properties
 * object, encrypting named properties in place and restoring them, picking a cipher provider by
 * name, and reading the key settings from a separate file.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;

public class CipherUtilsTest {

	/**
	 * Keys are looked up by algorithm name, so transformations such as DES/ECB/PKCS5Padding use
	 * the DES entry.
	 */
	private static Properties claves() {
		Properties p = new Properties();
		p.setProperty("cipher.secretKey.DES", "3B:5C:7A:91:2E:4F:68:D0");
		p.setProperty("cipher.secretKey.AES", "00112233445566778899AABBCCDDEEFF");
		return p;
	}

	@Test
	public void encriptaYDesencriptaUnValor() throws Exception {
		Properties p = claves();
		String cifrado = CipherUtils.encriptar(p, "DES/ECB/PKCS5Padding", "secreto");
		// Cipher text is printed as colon-separated uppercase hex bytes. Seven characters plus
		// padding fill one eight-byte DES block.
		assertTrue(cifrado, cifrado.matches("([0-9A-F]{2}:){7}[0-9A-F]{2}"));
		assertEquals("secreto", CipherUtils.desencriptar(p, "DES/ECB/PKCS5Padding", cifrado));
		assertEquals("otro secreto", CipherUtils.desencriptar(p, "AES", CipherUtils.encriptar(p, "AES", "otro secreto")));
		// CBC mode round-trips with the same properties too.
		assertEquals("secreto", CipherUtils.desencriptar(p, "DES/CBC/PKCS5Padding", CipherUtils.encriptar(p, "DES/CBC/PKCS5Padding", "secreto")));
		// Without a key for the algorithm there is nothing to encrypt with.
		assertNull(CipherUtils.encriptar(new Properties(), "DES", "secreto"));
	}

	@Test
	public void encriptaPropertiesYLasDevuelve() throws Exception {
		Properties p = claves();
		p.setProperty("user", "cfs_app");
		p.setProperty("password", "cfs_clave");
		// The name list is split on ';' and trimmed. "falta" has no value, so two properties come
		// back.
		Properties cifradas = CipherUtils.encriptarProperties(null, p, " user;password;falta", true, "DES");

		assertEquals(2, cifradas.size());
		// The plain values are removed from p, and each encrypted value is stored under
		// cipher.transformation.<algorithm>.<name>.
		assertNull(p.getProperty("user"));
		assertNull(p.getProperty("password"));
		String cifrada = p.getProperty("cipher.transformation.DES.password");
		assertNotEquals("cfs_clave", cifrada);

		// Decrypting returns the plain values and also puts them back into p, next to the
		// encrypted entries, which stay.
		Properties planas = CipherUtils.desencriptarProperties(p);
		assertEquals("cfs_clave", planas.getProperty("password"));
		assertEquals("cfs_app", p.getProperty("user"));
		assertEquals("cfs_clave", p.getProperty("password"));
		assertEquals(cifrada, p.getProperty("cipher.transformation.DES.password"));
	}

	@Test
	public void usaElProveedorIAIKCuandoSeLoNombra() throws Exception {
		Properties p = claves();
		// Naming a provider for DES makes the cipher come from that provider. ECB with the same
		// key gives the same cipher text as the default provider.
		p.setProperty("cipher.provider.DES", "IAIK");
		String cifrado = CipherUtils.encriptar(p, "DES/ECB/PKCS5Padding", "secreto");
		assertEquals("IAIK", CipherUtils.getCipher("DES/ECB/PKCS5Padding", "IAIK").getProvider().getName());
		// The same key gives the same cipher text with the JDK's own provider.
		assertEquals(cifrado, CipherUtils.encriptar(claves(), "DES/ECB/PKCS5Padding", "secreto"));
		assertEquals("secreto", CipherUtils.desencriptar(p, "DES/ECB/PKCS5Padding", cifrado));
	}

	@Test
	public void tomaLosParametrosDeCifradoDelArchivoIndicado() throws Exception {
		File f = File.createTempFile("cipher", ".properties");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			claves().store(out, null);
		}
		Properties p = new Properties();
		// cipher.parametersFile names a file holding the keys, so no key is stored in p itself.
		p.setProperty("cipher.parametersFile", f.getPath());
		p.setProperty("clave", "valor");
		CipherUtils.encriptarProperties(null, p, "clave", true, "AES");
		assertNull(p.getProperty("cipher.secretKey.AES"));
		CipherUtils.desencriptarProperties(p);
		assertEquals("valor", p.getProperty("clave"));
	}
}
