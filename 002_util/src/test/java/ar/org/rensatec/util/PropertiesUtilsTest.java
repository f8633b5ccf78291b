/*
 * Tests property loading. A name resolves to a system file under syscfg and then a file under cfg
 * of a home directory, read in that order so cfg values replace syscfg ones, and the result also
 * holds the home, syscfg and cfg paths, each with a trailing slash. Also covers loading a single
 * file, typed getters that try a prefixed key before the plain key and then a default, and a
 * holder that keeps the first Properties set until it is reloaded.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class PropertiesUtilsTest {

	/**
	 * Creates missing parent directories first; each argument becomes one line, and so one entry.
	 */
	private static void escribir(File f, String... lineas) throws Exception {
		f.getParentFile().mkdirs();
		try (PrintWriter pw = new PrintWriter(f)) {
			for (String l : lineas) {
				pw.println(l);
			}
		}
	}

	@Test
	public void cargaSyscfgYLuegoCfgQueLoPisa() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		escribir(new File(home, "syscfg/app.sys.properties"), "a=1", "b=1");
		escribir(new File(home, "cfg/app.properties"), "b=2", "lista=a, b,c");
		Properties p = PropertiesUtils.cargarProperties("app", home.getPath());
		assertEquals("1", p.getProperty("a"));
		// b is 1 in syscfg and 2 in cfg; 2 wins because cfg is read second.
		assertEquals("2", p.getProperty("b"));
		assertEquals(home.getPath() + "/", p.getProperty("HOMEDIR"));
		assertEquals(home.getPath() + "/syscfg/", p.getProperty("HOMESYSCFG"));
		assertEquals(home.getPath() + "/cfg/", p.getProperty("HOMECFG"));
		// With a null third argument the names are built from the given home in load order, each
		// followed by ';'.
		assertEquals("/h/syscfg/app.sys.properties;/h/cfg/app.properties;", PropertiesUtils.armarNombresProperties("app", "/h/", null));

		assertEquals("1", PropertiesUtils.loadProperties(home + "/syscfg/app.sys.properties").getProperty("a"));
		// A missing file gives an empty Properties, not an error.
		assertTrue(PropertiesUtils.loadProperties(home + "/no.properties").isEmpty());
		assertEquals("2", PropertiesUtils.loadPropertiesCC(home + "/cfg/app.properties").getProperty("b"));
		// The value is kept as written, including the space after the first comma.
		assertEquals("a, b,c", PropertiesUtils.loadPropertiesCC(home + "/cfg/app.properties").getProperty("lista"));
		assertTrue(PropertiesUtils.dumpProperties(p, "app").contains("b = 2"));
		// A name that already has the extension is used as it is.
		assertEquals("2", PropertiesUtils.cargarProperties("app.properties", home.getPath()).getProperty("b"));
	}

	@Test
	public void leeValoresConPrefijoYDefault() {
		Properties p = new Properties();
		p.setProperty("srv.puerto", "8080");
		p.setProperty("puerto", "80");
		p.setProperty("activo", "TRUE");
		p.setProperty("factor", "1.5");
		// srv.puerto exists and gives 8080; with prefix otro, otro.puerto is absent, so the plain
		// puerto key gives 80.
		assertEquals(8080, PropertiesUtils.getIntProp(p, "srv", "puerto", 0));
		assertEquals(80, PropertiesUtils.getIntProp(p, "otro", "puerto", 0));
		assertEquals(7, PropertiesUtils.getIntProp(p, "falta", 7));
		// The default is given as a string, and TRUE in upper case counts as true.
		assertTrue(PropertiesUtils.getBooleanProp(p, "activo", "FALSE"));
		assertFalse(PropertiesUtils.getBooleanProp(p, "falta", "FALSE"));
		assertEquals(1.5f, PropertiesUtils.getFloatProp(p, "factor"), 0f);
		assertEquals("x", PropertiesUtils.getStringProp(p, "falta", "x"));
	}

	@Test
	public void elSingletonSeFijaUnaVezYSeRecarga() {
		Properties primera = new Properties();
		Properties segunda = new Properties();
		// Reloading with null clears the shared instance, so this test does not depend on what
		// other tests set.
		PropertieAppSingleton.reloadPropertiesInstance(null);
		assertNull(PropertieAppSingleton.getInstance());
		PropertieAppSingleton.setPropertiesInstance(primera);
		// A second set is ignored while an instance is held; only a reload replaces it.
		PropertieAppSingleton.setPropertiesInstance(segunda);
		assertSame(primera, PropertieAppSingleton.getInstance());
		PropertieAppSingleton.reloadPropertiesInstance(segunda);
		assertSame(segunda, PropertieAppSingleton.getInstance());
	}
}
