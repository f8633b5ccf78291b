/*
 * Checks hex formatting and parsing with and without colons, hex validation, a counted length, a
 * byte-range comparison and the conversion of a hex literal to a char.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HexStringTest {

	@Test
	public void convierteHexaConYSinDosPuntos() {
		byte[] b = { 0x01, (byte) 0xAB, 0x7F, 0 };
		assertEquals("01ab7f00", HexString.toHexString(b));
		assertEquals("01:AB:7F:00", HexString.toHexStringCon2Ptos(b));
		// Parsing accepts upper case, even though plain formatting gives lower case and the colon
		// form gives upper case.
		assertArrayEquals(b, HexString.fromHexString("01AB7F00"));
		assertArrayEquals(b, HexString.fromHexStringCon2Ptos("01:ab:7f:00"));
		// An odd last digit is dropped.
		assertArrayEquals(new byte[] { 0x12 }, HexString.fromHexString("123"));
		assertTrue(HexString.isHexString("09afAF"));
		assertFalse(HexString.isHexString("0G"));
		// The result is 3 for these four bytes, so the zero byte at the end is not counted.
		assertEquals(3, HexString.byteArrayLength(b));
		// Compares 2 bytes from offset 1 in each array; AB 7F matches in both, and 0 means equal.
		assertEquals(0, HexString.arraycompare(b, 1, new byte[] { 9, (byte) 0xAB, 0x7F }, 1, 2));
		assertEquals('A', HexString.getCharFromHex("0x41"));
		// 0xE1 maps to the char with that code, so values above 0x7F are not sign-extended.
		assertEquals('\u00e1', HexString.getCharFromHex("0xE1"));
	}
}
