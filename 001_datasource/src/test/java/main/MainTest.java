/*
 * End-to-end tests of the importer. Each case writes an input file into a base folder and runs it,
 * either in a separate JVM through main.Main or in-process through Main.execute. It then checks
 * the exit code, the per-line log, the rows in the database and the mails a local SMTP server
 * received. The schema is loaded and the mail server started once for the whole class. Tests that
 * count mails therefore purge the mailboxes first, and each test uses its own file name and remito
 * numbers so the database counts stay apart.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

	/**
	 * Started on a free port before the base folder is built, because crearCarpetaBase writes that
	 * port into the SMTP settings.
	 */
	private static GreenMail mail;
	private static File base;

	@BeforeClass
	public static void preparar() throws Exception {
		BaseDePrueba.cargarBase();
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		base = BaseDePrueba.crearCarpetaBase(mail.getSmtp().getPort());
	}

	@AfterClass
	public static void terminar() {
		mail.stop();
	}

	/** Runs main.Main in its own JVM, as its users do; returns its exit code and output. */
	private static Object[] ejecutar(File entrada) throws Exception {
		// Inputs live in the base's entrada folder, so the base is two levels above the file.
		File base = entrada.getParentFile().getParentFile();
		// Arguments are the base path, the input file and the log folder, and the child JVM gets
		// the test's classpath.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "main.Main",
				base.getPath(), entrada.getPath(), new File(base, "logs").getPath()).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child cannot block on a full pipe.
		String salida = new String(p.getInputStream().readAllBytes());
		return new Object[] { p.waitFor(), salida };
	}

	/**
	 * Logs are named after the input file without its extension.
	 */
	private static List<String> log(String nombre) throws Exception {
		return Files.readAllLines(new File(base, "logs/" + nombre + ".log").toPath());
	}

	@Test
	public void importaUnArchivoCorrectoDeDosSectores() throws Exception {
		mail.purgeEmailFromAllMailboxes();
		// Two sectors and one line with a blank sector. The count 3 and the sum 10+5+2=17 match
		// the header.
		File entrada = BaseDePrueba.escribirEntrada(base, "PROV0120240601.txt",
				"0|PROV01|PROV0120240601.txt|2024-06-01|3|17",
				"1|202405|SEC01|FC|A0001-00000123|R-1001|PROD001|10|UN|12.5|125.00|",
				"2|202405|SEC02|FC|A0001-00000123|R-1002|PROD002|5|KG|3.2|16.00|urgente",
				"3|202405||FC|A0001-00000123|R-1003|PROD001|2|UN|12.5|25.00|");

		Object[] r = ejecutar(entrada);

		assertEquals(r[1].toString(), 0, r[0]);
		assertTrue(r[1].toString().contains("Ret: 0"));
		List<String> log = log("PROV0120240601");
		assertEquals(3, log.size());
		// The blank sector is logged as SEC01, and the empty remarks field sits before the state.
		assertEquals("3|202405|SEC01|FC|A0001-00000123|R-1003|PROD001|2|UN|12.5|25.00||V", log.get(2));
		for (String linea : log) {
			assertTrue(linea, linea.endsWith("|V"));
		}
		assertEquals(1, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Cabecera WHERE nombreArchivo = ?", "PROV0120240601.txt"));
		// Details are matched to the header through nroLote.
		assertEquals(3, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Detalle d JOIN CFS_IASF_Cabecera c ON c.nroLote = d.nroLote"
				+ " WHERE c.nombreArchivo = ?", "PROV0120240601.txt"));
		// The blank-sector line is stored under SEC01 as well.
		assertEquals(2, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Detalle WHERE sector = ? AND remito IN (?, ?)", "SEC01", "R-1001", "R-1003"));
		assertEquals(1, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Log WHERE evento = ? AND datos LIKE ?", "INSLOTFACOK", "%PROV0120240601.txt%"));
		// After a successful import the input is moved to entrada/bck.
		assertFalse(entrada.exists());
		assertTrue(new File(base, "entrada/bck/PROV0120240601.txt").exists());

		MimeMessage[] mails = mail.getReceivedMessages();
		assertEquals(3, mails.length); // SEC01 one address, SEC02 two
		for (MimeMessage m : mails) {
			// The first body part holds the HTML list, with its columns separated by non-breaking
			// spaces.
			String cuerpo = (String) ((MimeMultipart) m.getContent()).getBodyPart(0).getContent();
			String destino = m.getRecipients(Message.RecipientType.TO)[0].toString();
			if (m.getSubject().endsWith("SEC01")) {
				assertEquals("sector01@cfs.local", destino);
				assertTrue(cuerpo.contains("202405&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;PROD001"));
				assertFalse(cuerpo.contains("PROD002"));
			} else {
				assertEquals("Servicios facturados. Sector: SEC02", m.getSubject());
				assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
				assertTrue(cuerpo.contains("PROD002"));
			}
		}
	}

	@Test
	public void rechazaUnArchivoConUnaCantidadNoNumerica() throws Exception {
		// The quantity "1O" has a letter O, so it is not numeric.
		File entrada = BaseDePrueba.escribirEntrada(base, "PROV0120240602.txt",
				"0|PROV01|PROV0120240602.txt|2024-06-02|2|5",
				"1|202405|SEC01|FC|A0001-00000124|R-2001|PROD001|1O|UN|12.5|125.00|",
				"2|202405|SEC02|FC|A0001-00000124|R-2002|PROD002|5|KG|3.2|16.00|");

		Object[] r = ejecutar(entrada);

		// A validation error gives 99 and nothing is stored. The valid line is still logged V, and
		// one error event is recorded in the database.
		assertEquals(r[1].toString(), 99, r[0]);
		List<String> log = log("PROV0120240602");
		assertTrue(log.get(0), log.get(0).contains("|E | Cantidad no es num"));
		assertTrue(log.get(1), log.get(1).endsWith("|V"));
		assertEquals(0, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Cabecera WHERE nombreArchivo = ?", "PROV0120240602.txt"));
		assertEquals(0, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Detalle WHERE remito LIKE ?", "R-2%"));
		assertEquals(1, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Log WHERE evento = ? AND datos LIKE ?", "INSLOTFACERR", "%PROV0120240602.txt%"));
	}

	@Test
	public void sinConexionTerminaConUnoYMuestraLaCausa() throws Exception {
		// A separate folder, so that database port 1 only breaks this run's connection.
		File otra = BaseDePrueba.crearCarpetaBase(mail.getSmtp().getPort());
		File db = new File(otra, "syscfg/dbcfs.properties");
		Files.write(db.toPath(), new String(Files.readAllBytes(db.toPath())).replace("db.port=3306", "db.port=1").getBytes());
		File entrada = BaseDePrueba.escribirEntrada(otra, "PROV0120240606.txt",
				"0|PROV01|PROV0120240606.txt|2024-06-06|1|1",
				"1|202405|SEC01|FC|A0001-00000128|R-6001|PROD001|1|UN|12.5|12.50|");

		Object[] r = ejecutar(entrada);

		// A connection failure exits with 1 and prints the exception's class.
		assertEquals(r[1].toString(), 1, r[0]);
		assertTrue(r[1].toString(), r[1].toString().contains("Ret: 1") && r[1].toString().contains("SQLNonTransientConnectionException"));
	}

	@Test
	public void executeConOtroProveedorNoGrabaNada() throws Exception {
		File entrada = BaseDePrueba.escribirEntrada(base, "PROV0120240603.txt",
				"0|PROV01|PROV0120240603.txt|2024-06-03|1|1",
				"1|202405|SEC01|FC|A0001-00000125|R-3001|PROD001|1|UN|12.5|12.50|");

		// The provider passed differs from the file's, so execute stops with 99 and this message,
		// leaves the file in place and records no event.
		ProcessResult pr = Main.execute(base.getPath(), entrada.getPath(), new File(base, "logs").getPath(), "PROV99", "obs");

		assertEquals(99, pr.getReturnCode());
		assertEquals("Proveedor no coincide con el del archivo seleccionado", pr.getMessage());
		assertTrue(entrada.exists());
		assertEquals(0, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Log WHERE datos LIKE ?", "%PROV0120240603.txt%"));
	}

	@Test
	public void executeConElProveedorDelArchivoImportaYCuenta() throws Exception {
		File entrada = BaseDePrueba.escribirEntrada(base, "PROV0120240604.txt",
				"0|PROV01|PROV0120240604.txt|2024-06-04|2|4",
				"1|202405|SEC01|FC|A0001-00000126|R-4001|PROD001|1|UN|12.5|12.50|",
				"2|202405|SEC01|FC|A0001-00000126|R-4002|PROD003|3|UN|1|3|");

		// The PROD003 line is logged N and not stored, so 1 of the 2 records is imported. The
		// header stores user IMP and the given remarks.
		ProcessResult pr = Main.execute(base.getPath(), entrada.getPath(), new File(base, "logs").getPath(), "PROV01", "desde execute");

		assertEquals(0, pr.getReturnCode());
		assertEquals(2, pr.getTotalRecords());
		assertEquals(1, pr.getImportedRecords());
		assertEquals(1, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Cabecera WHERE nombreArchivo = ?"
				+ " AND usuario = ? AND observaciones = ?", "PROV0120240604.txt", "IMP", "desde execute"));
		assertEquals(1, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Detalle WHERE remito LIKE ?", "R-4%"));
		assertTrue(log("PROV0120240604").get(1).endsWith("|N"));

		// A header that can't be stored (remarks too long) stores no details, not even under the
		// lot just stored.
		entrada = BaseDePrueba.escribirEntrada(base, "PROV0120240605.txt",
				"0|PROV01|PROV0120240605.txt|2024-06-05|2|2",
				"1|202405|SEC01|FC|A0001-00000127|R-5001|PROD003|1|UN|1|1|",
				"2|202405|SEC01|FC|A0001-00000127|R-5002|PROD001|1|UN|12.5|12.50|");
		// 300 characters of remarks are more than the header's column takes.
		pr = Main.execute(base.getPath(), entrada.getPath(), new File(base, "logs").getPath(), "PROV01", "x".repeat(300));
		assertEquals(99, pr.getReturnCode());
		assertEquals(0, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Detalle WHERE remito LIKE ?", "R-5%"));
		assertEquals(1, BaseDePrueba.contar("SELECT COUNT(*) FROM CFS_IASF_Log WHERE evento = ? AND datos LIKE ?", "INSLOTFACERR", "%PROV0120240605.txt%"));
	}
}
