/*
 * Checks the hex-string encryption against one fixed result and shows that a short first argument
 * is padded with zeros to 16 hex digits.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptCnlsTest {

	@Test
	public void cifraElBloqueConocidoDeDES() {
		// Both inputs and the result are 16 hex digits, one 8-byte block.
		assertEquals("85E813540F0AB405", EncryptCnls.encrypt("0123456789ABCDEF", "133457799BBCDFF1"));
	}

	@Test
	public void completaConCerosUnaClaveCorta() {
		assertEquals(EncryptCnls.encrypt("1234000000000000", "133457799BBCDFF1"), EncryptCnls.encrypt("1234", "133457799BBCDFF1"));
	}
}
