/*
 * Tests a fixed-width record reader and writer driven by field layouts of the form name;length,
 * name;length;start, or name;0;after-field;count;sub-layout for repeated sub-records, with
 * sub-layouts looked up in a table. Reading takes one line per call to next. Writing starts a line
 * with newLine, fills fields in any order with set, and emits the line with writeLine.
 */
package ar.org.rensatec.util.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Hashtable;

import org.junit.Test;

public class CobolRecordSetTest {

	/** A code, a name, an amount, and two occurrences of an item record after the amount. */
	private static final String[] REGISTRO = { "COD;3", "NOMBRE;10", "IMPORTE;7", "ITEM;0;IMPORTE;2;ITEM" };

	/**
	 * ITEM is 4 characters of PROD plus 3 of CANT, so each occurrence is 7 characters.
	 */
	private static Hashtable<String, String[]> items() {
		Hashtable<String, String[]> h = new Hashtable<String, String[]>();
		h.put("ITEM", new String[] { "PROD;4", "CANT;3" });
		return h;
	}

	@Test
	public void leeCamposIteracionesYSubregistros() throws Exception {
		String linea = "001Perez     0012345A001010B002020";
		CobolRecordSet rs = new CobolRecordSet(new ByteArrayInputStream((linea + "\n").getBytes()), REGISTRO, items());
		// 3 + 10 + 7 for the base fields plus 2 × 7 for the items gives 34.
		assertEquals(34, rs.getLongTotal());
		assertTrue(rs.next());
		assertEquals(1L, rs.getLong("COD"));
		assertEquals("Perez     ", rs.get("NOMBRE"));
		// 0012345 with 2 implied decimals reads as 123.45.
		assertEquals(new BigDecimal("123.45"), rs.getNumber("IMPORTE", 2));
		// Index 2 is the second occurrence, so indices start at 1; B002020 gives B002 and 20.
		CobolRecordSet item2 = rs.getRecordSet("ITEM", 2);
		assertEquals("B002", item2.get("PROD"));
		assertEquals(20L, item2.getLong("CANT"));
		assertFalse(rs.next());
		try {
			rs.get("COD");
			fail();
		} catch (Exception e) {
			// Once the input is exhausted, any field access throws.
			assertEquals("Fin de archivo", e.getMessage());
		}
		try {
			rs.get("ITEM", 3);
			fail();
		} catch (Exception e) {
			assertEquals("El campo ITEM con indice 3 no existe.", e.getMessage());
		}
		// A line cut short inside a field keeps the characters that are there.
		CobolRecordSet corta = new CobolRecordSet(new ByteArrayInputStream("002Lopez\n".getBytes()), REGISTRO, items());
		assertTrue(corta.next());
		assertEquals("Lopez", corta.get("NOMBRE"));
	}

	@Test
	public void escribeCamposRellenando() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CobolRecordSet rs = new CobolRecordSet(out, new String[] { "A;4", "B;5", "C;3;2" });
		rs.newLine();
		rs.set("B", "xy");
		rs.setNumber("A", "7");
		// LARGO is cut to 3 characters at positions 2 to 4, so 0007 and the x of B become 00LAR,
		// leaving y and B's padding.
		rs.set("C", "LARGO");
		rs.writeLine();
		rs.close();
		// C starts at 2, over A; later writes win.
		assertEquals("00LARy   \n", out.toString());

		// A field set from another recordset on a new line, the sub-line shorter than the field.
		CobolRecordSet sub = new CobolRecordSet(new String[] { "P;2", "Q;3" }, null);
		sub.set("P", "ab");
		out.reset();
		rs = new CobolRecordSet(out, new String[] { "A;2", "B;5", "C;1" });
		rs.newLine();
		rs.set("B", sub);
		// A is never set and stays blank, so the line starts with two spaces.
		rs.set("C", "z");
		rs.writeLine();
		assertEquals("  ab   z\n", out.toString());
	}

	@Test
	public void armaUnMensajePS9ConElLargoDeDatos() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PS9RecordSet ps9 = PS9RecordSet.getInstance(out, 6);
		ps9.set(PS9RecordSet.DATOS, "DATO01");
		ps9.set(PS9RecordSet.ME_TAG_END, "<FIN>");
		ps9.writeLine();
		String msg = out.toString();
		// The assertion spells out 4 + 6 + 5 + 1 characters, and the first 4 are blank here.
		assertEquals(4 + 6 + 5 + 1, msg.length());
		assertTrue(msg, msg.startsWith("    DATO01<FIN>"));
		try {
			// A data length of 0 or less is rejected when the instance is created.
			PS9RecordSet.getInstance(out, 0);
			fail();
		} catch (Exception e) {
			assertEquals("La longitud de los datos no puede ser inferior o igual a 0", e.getMessage());
		}
	}
}
