/*
 * Checks DigesterUtils.create, which builds an object from an XML file using a rules file and a
 * list of DTD registrations. Rules and config can be given as classpath names, or as a URL string
 * and a file path, and give equal results either way. The document is validated against the
 * registered DTD.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

public class DigesterUtilsTest {

	/**
	 * Pairs of public identifier and the classpath location of its DTD.
	 */
	private static final String[] DTDS = { "-//RENSATEC//DTD Config de prueba//ES", "digester/config.dtd" };

	@Test
	public void creaElObjetoDesdeElClasspathYDesdeUnArchivo() throws Exception {
		Properties p = (Properties) DigesterUtils.create("prueba", "digester/reglas.xml", DTDS, "digester/config.xml");
		assertEquals("localhost", p.getProperty("host"));
		assertEquals("8080", p.getProperty("puerto"));

		File archivo = new File(PathUtils.getUrl("digester/config.xml").toURI());
		String reglas = PathUtils.getUrl("digester/reglas.xml").toString();
		// The rules as a URL string and the config as a file path build an object equal to the
		// classpath one.
		assertEquals(p, DigesterUtils.create("prueba", reglas, DTDS, archivo.getPath()));
	}

	@Test
	public void validaContraElDTD() throws Exception {
		try {
			DigesterUtils.create("prueba", "digester/reglas.xml", DTDS, "digester/invalida.xml");
			fail("invalida.xml no respeta config.dtd");
		} catch (Exception e) {
			// A document that breaks the DTD fails with the parsing message.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while parsing XML configuration file"));
		}
	}

	@Test
	public void informaLosParametrosQueFaltan() throws Exception {
		URL reglas = PathUtils.getUrl("digester/reglas.xml");
		String[][] casos = { { "Missing DigesterXmlConfigFile parameter" }, { "Missing Registrations array parameter" },
				{ "Missing ConfigFile parameter" } };
		// Each case leaves out one of rules, registrations or config file and expects the message
		// naming it. The rules are passed as a URL and the config as a stream here.
		for (int i = 0; i < casos.length; i++) {
			try {
				DigesterUtils.create("prueba", i == 0 ? null : reglas, i == 1 ? null : DTDS,
						i == 2 ? null : new ByteArrayInputStream(new byte[0]));
				fail(casos[i][0]);
			} catch (Exception e) {
				assertEquals(casos[i][0], e.getMessage());
			}
		}
	}
}
