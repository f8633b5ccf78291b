/*
 * Tests two sorters: one orders a list of maps by a list of keys, the other orders rows of strings
 * by a column list such as 1|0. Each is exercised through its comparator and through its demo
 * main. The demo's printed output is captured, checked for its start and end banners, and then
 * inspected for the order of the sorted rows.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class OrdenaMatrizTest {

	/**
	 * Swaps System.out for a buffer while the demo runs and restores it in finally, even if the
	 * demo throws.
	 */
	private static String[] ordenada(Runnable demo) {
		PrintStream out = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true));
		try {
			demo.run();
		} finally {
			System.setOut(out);
		}
		String s = salida.toString();
		assertTrue(s, s.startsWith("Comienza el proceso") && s.contains("Matriz original") && s.trim().endsWith("Fin del proceso"));
		// Returns the lines from the sorted-matrix heading onward, with the heading at index 0; \R
		// splits on any line ending.
		return s.substring(s.indexOf("Matriz ordenada")).split("\\R");
	}

	@Test
	public void laDemoDeMapsOrdenaPorNroDoc() {
		// Rows 1 to 3 of the sorted block must come out in this order of names, which the demo's
		// own data decides.
		String[] l = ordenada(() -> OrdenaMatrizMap.main(new String[0]));
		assertTrue(l[1], l[1].contains("nombre=Perez Pablo|"));
		assertTrue(l[2], l[2].contains("nombre=Perez Martin|"));
		assertTrue(l[3], l[3].contains("nombre=Perez Laura|"));
	}

	@Test
	public void laDemoDeVectoresOrdenaPorTipoYCodigo() {
		String[] l = ordenada(() -> OrdenaMatrizVec.main(new String[0]));
		// Each row is cut at the second '|' found from index 4 onward; for "01|||CI|..." the '|'
		// at index 4 and the next one at 7 give "01|||CI|".
		assertArrayEquals(new String[] { "01|||CI|", "00|||DNI|", "01|||DNI|", "31|||DNI Ext.|", "26|||LC|", "25|||LE|", "30|||Pasaporte|" },
				Arrays.stream(l, 1, 8).map(x -> x.substring(0, x.indexOf('|', x.indexOf('|', 4) + 1) + 1)).toArray());
	}

	/**
	 * A null name leaves the key out of the map, which is how a missing value is tested.
	 */
	private static Map<String, String> reg(String nombre, String doc) {
		Map<String, String> m = new HashMap<String, String>();
		if (nombre != null) m.put("nombre", nombre);
		m.put("doc", doc);
		return m;
	}

	@Test
	public void losComparadoresDejanLosIgualesYLosFaltantesPrimero() {
		ComparatorMap cm = new ComparatorMap(Arrays.asList("nombre", "doc"));
		// A row missing the first key sorts before one that has it, in either argument order.
		assertEquals(-1, cm.compare(reg(null, "1"), reg("A", "1")));
		assertEquals(1, cm.compare(reg("A", "1"), reg(null, "1")));
		assertTrue(cm.compare(reg("A", "2"), reg("A", "1")) > 0);
		// Equal rows compare as smaller, so a sort keeps both.
		assertEquals(-1, cm.compare(reg("A", "1"), reg("A", "1")));
		OrdenaMatrizMap om = new OrdenaMatrizMap();
		om.setOrderList("nombre");
		// Sorting keeps all three rows, including the two equal ones.
		assertEquals(3, om.ordenar(Arrays.asList(reg("B", "1"), reg("A", "2"), reg("A", "2"))).size());

		OrdenaMatrizVec ov = new OrdenaMatrizVec();
		// The order list 1|0 sorts by column 1 and then by column 0, so "a" comes first, then the
		// two "b" rows with 1 before 2.
		ov.setOrderList("1|0");
		String[][] m = ov.ordenarRtaStr(new String[][] { { "2", "b" }, { "1", "b" }, { "3", "a" } });
		assertArrayEquals(new String[][] { { "3", "a" }, { "1", "b" }, { "2", "b" } }, m);
		// A null cell sorts before a present value, so x compared with null gives 1.
		assertEquals(1, new ComparatorVec().compare(new Vector<String>(Arrays.asList("x")), new Vector<String>(Arrays.asList((String) null))));
	}
}
