/*
 * Checks how Config parses an input file into a Cabecera and a list of Detalle, and how it reads
 * settings from the copied configuration folder. leer writes the given lines to one fixed file
 * name, points Config at it and calls initializeFileData. Each call therefore replaces whatever
 * the shared Config held before.
 */
package datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import entidades.Cabecera;
import entidades.Detalle;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import main.BaseDePrueba;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {

	private static File base;

	@BeforeClass
	public static void preparar() throws Exception {
		// No schema is loaded here: these tests only read files and settings.
		base = BaseDePrueba.crearCarpetaBase(25);
		Config.setBasepath(base.getPath());
	}

	private static Config leer(String... lineas) throws Exception {
		Config.setInputfilepath(BaseDePrueba.escribirEntrada(base, "PROV0120240801.txt", lineas).getPath());
		Config.get().initializeFileData();
		return Config.get();
	}

	@Test
	public void leeLosSettingsDesencriptadosYConReferencias() throws Exception {
		// The sample settings come back decrypted, and getDbUser gives the same user as the DB
		// settings.
		DBConfig db = Config.get().getDbConfig();
		assertEquals("org.mariadb.jdbc.Driver", db.getDriver());
		assertEquals("jdbc:mariadb://127.0.0.1:3306/cfs", db.getURL());
		assertEquals("cfs_app", db.getUser());
		assertEquals("cfs_clave", db.getPass());
		assertEquals("cfs_app", Config.get().getDbUser());
		assertEquals(Boolean.FALSE, Config.get().getServerMailSMTPConfig().getSMTPAuth());
		assertEquals("importador@cfs.local", Config.get().getUserSenderMailConfig().getProperty("usuarioMail"));
	}

	@Test
	public void leeCabeceraYDetalles() throws Exception {
		// Blank lines are skipped. A detail with no last field gets empty remarks, and an empty
		// sector stays empty at this stage.
		Config c = leer("", "0|PROV01|PROV0120240801.txt|2024-08-01|2|7", "",
				"1|202405|SEC01|FC|C-1|R-1|PROD001|3|UN|1.5|4.50|",
				"2|202405||FC|C-1|R-2|PROD002|4|KG|2|8|con observaciones");
		assertTrue(c.isExisteInputFile());
		Cabecera cab = c.getCabServicioFacturado();
		assertEquals(0, cab.getNroOrden());
		assertEquals("PROV01", cab.getIdProveedor());
		assertEquals("2024-08-01", cab.getFechaEmision());
		assertEquals("7", cab.getSumaCantidad());
		// The header's sum is also kept as a BigDecimal; compareTo ignores scale.
		assertEquals(0, new BigDecimal("7").compareTo(cab.getAcumCantPiezas()));
		List<Detalle> det = c.getListDetServicioFacturado();
		assertEquals(2, det.size());
		assertEquals("", det.get(0).getObservaciones());
		assertEquals("", det.get(1).getSector());
		assertEquals("con observaciones", det.get(1).getObservaciones());
		assertEquals("8", det.get(1).getPrecioTotal());
	}

	@Test
	public void marcaLosNumerosDeOrdenInvalidos() throws Exception {
		// Bad header order numbers become codes: -2 when blank, -3 when not a number, -4 when not
		// zero.
		assertEquals(-2, leer("|PROV01|PROV0120240801.txt|2024-08-01|1|1").getCabServicioFacturado().getNroOrden());
		assertEquals(-3, leer("X|PROV01|PROV0120240801.txt|2024-08-01|1|1").getCabServicioFacturado().getNroOrden());
		assertEquals(-4, leer("7|PROV01|PROV0120240801.txt|2024-08-01|1|1").getCabServicioFacturado().getNroOrden());
		List<Detalle> det = leer("0|PROV01|PROV0120240801.txt|2024-08-01|3|3",
				"|202405|SEC01|FC|C-1|R-1|PROD001|1|UN|1|1|",
				"a|202405|SEC01|FC|C-1|R-1|PROD001|1|UN|1|1|",
				"-4|202405|SEC01|FC|C-1|R-1|PROD001|1|UN|1|1|").getListDetServicioFacturado();
		// In details a blank gives -2 and a letter gives -3, but a negative number gives -5.
		assertEquals(-2, det.get(0).getNroOrden());
		assertEquals(-3, det.get(1).getNroOrden());
		assertEquals(-5, det.get(2).getNroOrden());
	}

	@Test
	public void unArchivoVacioOFaltanteOMalFormado() throws Exception {
		// An empty file still counts as existing, with header order -1.
		Config c = leer();
		assertTrue(c.isExisteInputFile());
		assertEquals(-1, c.getCabServicioFacturado().getNroOrden());

		// A header or detail with too few fields makes the file count as missing.
		assertFalse(leer("0|PROV01|PROV0120240801.txt", "1|202405|SEC01").isExisteInputFile());

		// A path that does not exist also clears the flag.
		Config.setInputfilepath(new File(base, "entrada/NOEXISTE000000.txt").getPath());
		Config.get().initializeFileData();
		assertFalse(Config.get().isExisteInputFile());
	}
}
