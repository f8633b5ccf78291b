/*
 * Checks splitting a 10-digit phone number into area code, exchange and line parts, where the
 * leading digits decide the area code length, and joining the parts back together.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TELParseTest {

	@Test
	public void separaPrefijoCaracteristicaYNumero() {
		assertArrayEquals(new String[] { "11 ", "4321", "1234 " }, TELParse.parse("1143211234"));
		assertArrayEquals(new String[] { "351 ", "422", "5566 " }, TELParse.parse("3514225566"));
		// An unknown leading code, fewer than 10 digits, or null each give null.
		assertNull(TELParse.parse("4514225566"));
		assertNull(TELParse.parse("114321123"));
		assertNull(TELParse.parse(null));
		// Joining drops the trailing spaces of the parts.
		assertEquals("1143211234", TELParse.getTelefono("11 ", "4321", "1234 "));
	}
}
