/*
 * Checks the padding helpers, the conversion of a jagged vector to an array, and a literal
 * replace-all.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void rellenaYAlinea() {
		// Numbers are padded on the left with zeros, and a number that is too long keeps its
		// leftmost digits: 1234567 becomes 12345.
		assertEquals("00042", StringUtils.pad(5, 42));
		assertEquals("12345", StringUtils.pad(5, 1234567L));
		assertEquals("ab   ", StringUtils.pad(5, "ab"));
		assertEquals("abcde", StringUtils.pad(5, "abcdefg"));
		// paddear trims before padding, so "  ab " becomes "ab" plus three spaces.
		assertEquals("ab   ", StringUtils.paddear(5, "  ab "));
		assertEquals("abcde", StringUtils.paddear(5, "abcdefg"));
		assertEquals("00042", StringUtils.paddear(5, 42));
		// Unlike pad, paddear gives null for a number wider than the width.
		assertNull(StringUtils.paddear(2, 123));
		// paddearZ pads a number with spaces, not zeros.
		assertEquals("   42", StringUtils.paddearZ(5, 42L));
		// With these flags the '*' fill goes on the left, giving **xy.
		assertEquals("**xy", StringUtils.paddear(4, '*', false, true, "xy"));

		StringBuffer sb = new StringBuffer("0123456789");
		// Writes AB into the buffer from index 2 up to index 6, fills the rest with spaces and
		// returns the same buffer: 01 + "AB  " + 6789.
		assertEquals("01AB  6789", StringUtils.paddeaBuffer(sb, 2, 6, ' ', true, true, "AB").toString());
	}

	@Test
	public void armaTablasYReemplaza() {
		Vector<Vector<String>> v = new Vector<Vector<String>>();
		v.add(new Vector<String>(Arrays.asList("a", "b")));
		v.add(new Vector<String>(Arrays.asList("c")));
		// Short rows are filled with null up to the length of the longest row.
		assertArrayEquals(new String[][] { { "a", "b" }, { "c", null } }, StringUtils.wrapVector(v));
		assertEquals("uno-dos-tres", StringUtils.replaceAll("uno dos tres", " ", "-"));
		// Inserted text is not searched again, so replacing a with aa in aa gives aaaa and stops.
		assertEquals("aaaa", StringUtils.replaceAll("aa", "a", "aa"));
	}
}
