/*
 * Checks a sequential fixed-width parser. Each call consumes the next field from a shared cursor,
 * so the calls must follow the order of the fields in the string.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Test;

public class RequestParserTest {

	@Test
	public void parseaCamposDeAnchoFijo() {
		// Fields in order: 0042, "ABC  " trimmed, S as true, 000012345 with 2 decimals and a
		// trailing '-', two 8-digit dates, 11 digits for 12, and XX.
		RequestParser p = new RequestParser("0042ABC  S000012345-202406013112202300000000012XX");
		assertEquals(42, p.parseInt(4));
		assertEquals("ABC", p.parseString(5, true));
		assertTrue(p.parseBool());
		assertEquals(-123.45, p.parseDouble(9, 2, true), 0.0001);
		// The plain date reads year first; the true form reads 31122023 day first. Both come back
		// at 12:00.
		assertEquals(new GregorianCalendar(2024, Calendar.JUNE, 1, 12, 0, 0).getTime(), p.parseDate());
		assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 31, 12, 0, 0).getTime(), p.parseDate(true));
		assertEquals(12L, p.parseLong(11));
		// The non-digit text XX parses as 0 instead of failing.
		assertEquals(0, p.parseInt(2));
		assertTrue(p.atEnd());
	}

	@Test
	public void separaOcurrenciasConLongitud() {
		// Each occurrence is a 4-digit length followed by that many characters, and each becomes a
		// parser of its own.
		Vector v = new RequestParser("0003ABC0002DE").parseOcurrenciasConLongitud();
		assertEquals(2, v.size());
		assertEquals("ABC", ((RequestParser) v.get(0)).parseString(3));
		assertEquals("DE", ((RequestParser) v.get(1)).parseString(2));

		RequestParser incluida = new RequestParser("05XYZ02");
		// With a 2-digit length and true, the 05 counts its own two digits, leaving XYZ; the
		// trailing 02 stays unread.
		assertEquals("XYZ", incluida.parse1OcurrenciaConLongitud(2, true).parseString(3));
		assertFalse(incluida.atEnd());
	}
}
