/*
 * Checks class-location helpers against this test's own compiled class file, resource lookup on
 * the classpath, and how a context path is derived from a deployment location.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PathUtilsTest {

	@Test
	public void ubicaClasesYRecursos() {
		assertEquals("PathUtilsTest", PathUtils.getOnlyClassName(this));
		String absoluta = PathUtils.getClassAbsolutePath(this);
		assertTrue(absoluta, absoluta.endsWith("/ar/org/rensatec/util/PathUtilsTest.class") && new File(absoluta).exists());
		// The base path plus the package path equals the absolute path, so the base path ends with
		// a slash.
		assertEquals(absoluta, PathUtils.getClassBasePath(this) + "ar/org/rensatec/util/PathUtilsTest.class");
		assertTrue(PathUtils.getUrl("digester/config.dtd").toString().endsWith("/digester/config.dtd"));
		// A resource absent from the classpath gives null, not an exception.
		assertNull(PathUtils.getUrl("no/existe.txt"));
		// A .war file and a directory with a trailing slash both give the last name wrapped in
		// slashes.
		assertEquals("/miapp/", PathUtils.calcContextPath("/opt/deploy/miapp.war"));
		assertEquals("/miapp/", PathUtils.calcContextPath("/opt/deploy/miapp/"));
		assertEquals("/", PathUtils.getSlash());
	}
}
