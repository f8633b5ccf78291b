/*
 * Helpers shared by the importer's tests: loading the schema, building a temporary base folder,
 * writing input files and counting rows. cargarBase must run before connections are opened, and
 * crearCarpetaBase must run before Config is pointed at a folder. Each crearCarpetaBase call makes
 * a fresh folder, so a test that needs different settings edits its own copy.
 */
package main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The importer's test setting: the shipped schema loaded into MariaDB, and a base folder made from
 * the sample one with the SMTP port of the test's mail server.
 */
public class BaseDePrueba {

	public static void cargarBase() throws Exception {
		// Feeds the schema file to the mariadb client as root. The paths are relative, so tests
		// must run from the repository root.
		Process p = new ProcessBuilder("mariadb", "-u", "root")
				.redirectInput(new File("001_datasource/src/main/resources/cfs_iasf.sql"))
				.redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes());
		// A non-zero exit stops the test, with the client's output in the message.
		if (p.waitFor() != 0) {
			throw new IllegalStateException("No se pudo cargar cfs_iasf.sql: " + salida);
		}
	}

	public static File crearCarpetaBase(int smtpPort) throws IOException {
		File base = Files.createTempDirectory("cfs").toFile();
		File syscfg = new File(base, "syscfg");
		syscfg.mkdirs();
		new File(base, "entrada/bck").mkdirs();
		new File(base, "logs").mkdirs();
		for (File f : new File("001_datasource/sample/syscfg").listFiles()) {
			Files.copy(f.toPath(), new File(syscfg, f.getName()).toPath());
		}
		Properties smtp = new Properties();
		File smtpFile = new File(syscfg, "configServerMailSMTP.properties");
		try (FileInputStream in = new FileInputStream(smtpFile)) {
			smtp.load(in);
		}
		// Only the SMTP port is replaced; store rewrites the whole file from the loaded
		// properties.
		smtp.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		try (FileOutputStream out = new FileOutputStream(smtpFile)) {
			smtp.store(out, null);
		}
		return base;
	}

	/**
	 * PrintWriter replaces any existing file of that name, and each line gets the platform's line
	 * separator.
	 */
	public static File escribirEntrada(File base, String nombre, String... lineas) throws IOException {
		File f = new File(base, "entrada/" + nombre);
		try (PrintWriter pw = new PrintWriter(f)) {
			for (String linea : lineas) {
				pw.println(linea);
			}
		}
		return f;
	}

	/** The first column of the query's first row, with the values as parameters. */
	public static int contar(String sql, Object... valores) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/cfs", "root", "");
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Relies on the query returning a row, as COUNT(*) always does.
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
