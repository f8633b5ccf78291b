package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DumpUtilsTest {

	@Test
	public void vuelcaBytesEnHexaYAscii() {
		String dump = DumpUtils.dump("Mensaje", "HOLA\u0001MUNDO 0123456789".getBytes());
		String[] l = dump.split(DumpUtils.NEWLINE);
		assertTrue(l[2], l[2].endsWith(": Mensaje"));
		assertEquals(DumpUtils.title1 + DumpUtils.title2, l[4]);
		assertEquals("00000000 | 484f4c41 014d554e 444f2030 31323334 | HOLA.MUNDO 01234", l[6]);
		assertEquals("00000001 | 35363738 39" + "                         " + "| 56789", l[7]);
		assertEquals("", DumpUtils.dump("Vacio", new byte[0]));

		DumpUtils.setDumpOn(false);
		assertEquals("", DumpUtils.dump("Apagado", "x".getBytes()));
		DumpUtils.setDumpOn(true);

		assertEquals("----- T - Comienzo -----\nP nro.1: a\nP nro.2: b\n----- T - Fin -----\n", DumpUtils.dumpArray("T", "P", new String[] { "a", "b" }));
	}

	@Test
	public void indentaXml() {
		assertEquals("<a>\n  <b>x</b>\n  <c/>\n</a>\n", DumpUtils.dumpXml("<a><b>x</b><c/></a>", true));
		assertEquals("<a><b>x</b></a>", DumpUtils.dumpXml("<a><b>x</b></a>", false));
	}
}
