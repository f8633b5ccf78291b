/*
 * Checks DateUtils: formatting a calendar with each of its formats, where a null calendar means
 * now and a null format gives year, month and day run together; and validarRangoFecha, which
 * accepts a time within the given number of milliseconds on either side of now.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void formateaFechasYValidaRangos() {
		Calendar cal = new GregorianCalendar(2024, Calendar.JUNE, 1, 9, 5, 7);
		assertEquals("20240601", DateUtils.getCalendarToString(cal, null));
		assertEquals("01/06/2024", DateUtils.getCalendarToString(cal, DateUtils.dfDDMMYYYY));
		assertEquals("06/01/2024", DateUtils.getCalendarToString(cal, DateUtils.dfMMDDYYYY));
		assertEquals("09:05:07", DateUtils.getCalendarToString(cal, DateUtils.dfHHMMSS));
		assertEquals("01062024", DateUtils.getCalendarToString(cal, DateUtils.dfCompact));
		assertEquals(DateUtils.getCalendarToString(null, null), DateUtils.getNowAAAAMMDD());
		assertEquals(4, DateUtils.getNowHHMM().length());

		long ahora = System.currentTimeMillis();
		// Two seconds away fits a sixty-second window on either side, while 120 seconds does not.
		assertTrue(DateUtils.validarRangoFecha(new Date(ahora - 2000), 60000));
		assertTrue(DateUtils.validarRangoFecha(ahora + 2000, 60000));
		assertFalse(DateUtils.validarRangoFecha(ahora - 120000, 60000));
		assertFalse(DateUtils.validarRangoFecha(ahora + 120000, 60000));
	}
}
