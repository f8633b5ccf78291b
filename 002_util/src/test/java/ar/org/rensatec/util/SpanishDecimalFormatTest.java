/*
 * Checks conversion of whole numbers and decimal amount strings to Spanish words, including the
 * exact spacing the converter produces.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpanishDecimalFormatTest {

	@Test
	public void escribeImportesEnLetras() {
		assertEquals("cero", SpanishDecimalFormat.getWords(0));
		assertEquals("veintiuno", SpanishDecimalFormat.getWords(21));
		assertEquals("ciento quince", SpanishDecimalFormat.getWords(115));
		assertEquals("un mil doscientos treinta y cuatro", SpanishDecimalFormat.getWords(1234));
		// Round millions and thousands leave a trailing space, and 2500000 has a double space
		// before mil.
		assertEquals("un mill\u00f3n ", SpanishDecimalFormat.getWords(1000000));
		assertEquals("dos millones quinientos  mil ", SpanishDecimalFormat.getWords(2500000));
		// The whole part and the two decimals are joined by con; 1200 leaves a double space before
		// it, and an amount without decimals has no con.
		assertEquals("un mil doscientos  con ochenta y nueve", SpanishDecimalFormat.getImporteEnLetras("1200.89"));
		assertEquals("trece", SpanishDecimalFormat.getImporteEnLetras("13"));
	}
}
