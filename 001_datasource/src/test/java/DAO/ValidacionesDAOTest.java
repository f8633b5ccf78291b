/*
 * Checks the header and detail validations of ValidacionesDAO against the test database. Each case
 * writes an input file, has the shared Config parse it, runs one validation with the log open, and
 * then reads back the log that run wrote. Because Config is a singleton, validar must set the
 * input path and call initializeFileData before crearArchivoLog, and must close the log before
 * reading it. Header cases expect false and an error text somewhere in the log. Detail cases check
 * one log line per detail, in file order, each ending with its state or its error.
 */
package DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import conection.SybaseConnection;

import datasource.Config;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import main.BaseDePrueba;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidacionesDAOTest {

	/**
	 * Temporary base folder shared by every test: inputs are written to its entrada folder and
	 * logs land in its logs folder.
	 */
	private static File base;
	/**
	 * One connection built from Config's settings and kept open for the whole class.
	 */
	private static Connection con;

	@BeforeClass
	public static void preparar() throws Exception {
		// Reloads the shipped schema into the database before any connection is opened.
		BaseDePrueba.cargarBase();
		// The port argument only goes into the copied SMTP settings.
		base = BaseDePrueba.crearCarpetaBase(25);
		Config.setBasepath(base.getPath());
		Config.setLogpath(new File(base, "logs").getPath());
		// Config.get() runs only after the base and log paths are set, so it works from the
		// temporary folder.
		con = SybaseConnection.getConnection(Config.get());
	}

	/** Parses the file, validates it as ProcesoPrincipal does and returns the result and the log. */
	private static Object[] validar(String nombre, boolean detalle, String... lineas) throws Exception {
		File entrada = BaseDePrueba.escribirEntrada(base, nombre, lineas);
		Config.setInputfilepath(entrada.getPath());
		Config.get().initializeFileData();
		Config.get().crearArchivoLog();
		// detalle selects validacionesDetalle, which also receives an empty list to fill, or
		// validacionesCabecera, which receives the detail count and the detail list.
		boolean ret = detalle
				? ValidacionesDAO.validacionesDetalle(con, Config.get().getListDetServicioFacturado(), Config.get().getCabServicioFacturado(), new ArrayList<String>())
				: ValidacionesDAO.validacionesCabecera(con, Config.get().getCabServicioFacturado(),
						Config.get().getListDetServicioFacturado().size(), Config.get().getListDetServicioFacturado());
		Config.get().cerrarArchivoLog();
		// The log is named after the input file without its extension, so the name must contain a
		// dot or substring throws.
		String log = new String(Files.readAllBytes(new File(base, "logs/" + nombre.substring(0, nombre.indexOf('.')) + ".log").toPath()));
		return new Object[] { ret, log };
	}

	/**
	 * Puts the header first and the details after it, then expects the validation to fail and the
	 * log to contain the error text.
	 */
	private static void rechazaCabecera(String error, String nombre, String cabecera, String... detalles) throws Exception {
		String[] lineas = new String[detalles.length + 1];
		lineas[0] = cabecera;
		System.arraycopy(detalles, 0, lineas, 1, detalles.length);
		Object[] r = validar(nombre, false, lineas);
		assertFalse(error, (Boolean) r[0]);
		assertTrue(r[1].toString(), r[1].toString().contains(error));
	}

	/**
	 * A detail that passes: quantity 2 times unit price 1.5 gives the total 3.00, and the header's
	 * count 1 and sum 2 agree with it.
	 */
	private static final String DETALLE = "1|202405|SEC01|FC|C-1|R-1|PROD001|2|UN|1.5|3.00|";

	@Test
	public void aceptaUnaCabeceraCorrecta() throws Exception {
		Object[] r = validar("PROV0120240701.txt", false, "0|PROV01|PROV0120240701.txt|2024-07-01|1|2", DETALLE);
		assertTrue(r[1].toString(), (Boolean) r[0]);
		// A valid header writes nothing at all to the log.
		assertEquals("", r[1]);
	}

	@Test
	public void rechazaLosErroresDeCabecera() throws Exception {
		// Each case changes one field of the valid header, and the file name written in the header
		// must match the real file's name.
		rechazaCabecera("Proveedor inexistente: PROV99", "PROV9920240701.txt", "0|PROV99|PROV9920240701.txt|2024-07-01|1|2", DETALLE);
		rechazaCabecera("Longitud de nombre de archivo no es correcto", "PROV01202407.txt", "0|PROV01|PROV01202407.txt|2024-07-01|1|2", DETALLE);
		rechazaCabecera("no coincide con el de la cabecera", "PROV0120240702.txt", "0|PROV01|PROV0120240799.txt|2024-07-01|1|2", DETALLE);
		rechazaCabecera("Fecha de emision no valida", "PROV0120240703.txt", "0|PROV01|PROV0120240703.txt|2024-13-01|1|2", DETALLE);
		rechazaCabecera("Fecha de emision no informada", "PROV0120240704.txt", "0|PROV01|PROV0120240704.txt||1|2", DETALLE);
		// The count says 2 but there is one detail, and the message reports both values.
		rechazaCabecera("Cabecera: 2 Real: 1", "PROV0120240705.txt", "0|PROV01|PROV0120240705.txt|2024-07-01|2|2", DETALLE);
		rechazaCabecera("Cantidad no es un entero", "PROV0120240706.txt", "0|PROV01|PROV0120240706.txt|2024-07-01|x|2", DETALLE);
		// The last field is checked against the details' summed quantities, here 3 against the
		// real 2.
		rechazaCabecera("Cabecera: 3 Real: 2", "PROV0120240707.txt", "0|PROV01|PROV0120240707.txt|2024-07-01|1|3", DETALLE);
		rechazaCabecera("Suma de cantidades no informada", "PROV0120240708.txt", "0|PROV01|PROV0120240708.txt|2024-07-01|1", DETALLE);
		rechazaCabecera("Nro de orden en cabecera no es igual a cero", "PROV0120240709.txt", "1|PROV01|PROV0120240709.txt|2024-07-01|1|2", DETALLE);
		rechazaCabecera("Nro de orden contiene caracteres alfanumericos", "PROV0120240710.txt", "A|PROV01|PROV0120240710.txt|2024-07-01|1|2", DETALLE);
		// With no detail lines the file is rejected even though both count and sum are zero.
		rechazaCabecera("archivo sin registros de detalle", "PROV0120240711.txt", "0|PROV01|PROV0120240711.txt|2024-07-01|0|0");
		// The length check also applies to the name written inside the header.
		rechazaCabecera("Longitud de nombre de archivo no es correcto", "PROV0120240712.txt", "0|PROV01|PROV01202407|2024-07-01|1|2", DETALLE);
		// A provider id too long for its column fails in the database, and the driver's message
		// reaches the log.
		rechazaCabecera("Data too long", "PROV0120240713.txt", "0|PROVEEDOR_DE_MAS_DE_VEINTE|PROV0120240713.txt|2024-07-01|1|2", DETALLE);
	}

	@Test
	public void rechazaUnArchivoYaImportado() throws Exception {
		// A header row with this file name is inserted directly, so the next validation sees the
		// file as already imported.
		try (Connection root = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/cfs", "root", "");
				PreparedStatement ps = root.prepareStatement("INSERT INTO CFS_IASF_Cabecera (loteFact, usuario, nombreArchivo, idProveedor, fechaAlta)"
						+ " VALUES (0, ?, ?, ?, NOW())")) {
			ps.setString(1, "AUT");
			ps.setString(2, "PROV0120240720.txt");
			ps.setString(3, "PROV01");
			ps.executeUpdate();
		}
		rechazaCabecera("Archivo ya importado", "PROV0120240720.txt", "0|PROV01|PROV0120240720.txt|2024-07-01|1|2", DETALLE);
	}

	@Test
	public void marcaCadaDetalleConSuEstadoYSusErrores() throws Exception {
		List<String> lotes = new ArrayList<String>();
		// Eleven details, most of which break one rule each; the assertions below follow them in
		// file order.
		Object[] r = validar("PROV0120240730.txt", true,
				"0|PROV01|PROV0120240730.txt|2024-07-01|9|12",
				"1|202405|SEC01|FC|C-1|R-1|PRODX|1|UN|1|1|",
				"2|202405|SEC01|FC|C-1|R-2|PROD001|1|KG|1|1|",
				"3|202405|SEC01|FC|C-1|R-3|PROD003|1|UN|1|1|",
				"3|202405|SEC01|FC|C-1|R-4|PROD001|1|UN|1|1|",
				"5|202405|SEC01|FC|C-1|R-4|PROD001|1|UN|1|1|",
				"6|202405|SEC01|FC|C-1|R-6|PROD001|2|UN|1.5|4.00|",
				"7|202405|SEC01|FC||R-7|PROD001|1|UN|1|1|",
				"8|202405|SEC01|FC|C-1|R-8|PROD001|1.5|UN|1|1.5|",
				"-1|202405|SEC01|FC|C-1|R-9|PROD001|1|UN|1|1|",
				"10|202405||FC|C-1|R-10|PROD002|1|KG|1|1|",
				"11|202405|SEC01|FC|C-1|R-11|PRODUCTO_DE_MAS_DE_VEINTE|1|UN|1|1|");
		String[] log = r[1].toString().split("\\R");
		assertFalse((Boolean) r[0]);
		assertTrue(log[0], log[0].endsWith("|E | Producto PRODX inexistente para el proveedor"));
		assertTrue(log[1], log[1].endsWith("|E | Unidad de valorizacion KG no corresponde al producto"));
		// The PROD003 line has no error and ends with state N.
		assertTrue(log[2], log[2].endsWith("|N"));
		// Order 3 repeats the previous line's 3, so it is rejected; the jump to 5 on the next line
		// is not flagged.
		assertTrue(log[3], log[3].contains("|E | El n") && log[3].contains("no es mayor al del registro anterior"));
		// R-4 with PROD001 was given on the line before, even though that line was itself
		// rejected.
		assertTrue(log[4], log[4].endsWith("|E | Remito ya informado previamente para el mismo producto"));
		// 2 times 1.5 is 3, not 4.00.
		assertTrue(log[5], log[5].endsWith("|E | Precio total no es igual a precio unitario por cantidad"));
		assertTrue(log[6], log[6].endsWith("|E | Nro de Comprobante no informado"));
		assertTrue(log[7], log[7].endsWith("|E | Cantidad tiene decimales"));
		// A negative order number appears in the log as a blank first field.
		assertTrue(log[8], log[8].startsWith(" |") && log[8].endsWith("|E | Nro de orden en detalle es negativo"));
		// A blank sector takes the product's default one, in the log and in the mail key.
		assertEquals("10|202405|SEC02|FC|C-1|R-10|PROD002|1|KG|1|1||V", log[9]);
		// An error of the procedure's call marks the line.
		assertTrue(log[10], log[10].contains("|E | ") && log[10].contains("Data too long"));

		// The first detail must carry order 1, so starting at 2 fails.
		Object[] primero = validar("PROV0120240731.txt", true,
				"0|PROV01|PROV0120240731.txt|2024-07-01|1|1",
				"2|202405|SEC01|FC|C-1|R-1|PROD001|1|UN|1|1|");
		assertFalse((Boolean) primero[0]);
		assertTrue(primero[1].toString(), primero[1].toString().contains("del primer registro de detalle a importar no es 1"));
	}
}
