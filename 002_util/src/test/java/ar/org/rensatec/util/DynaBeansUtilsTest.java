/*
 * Checks that a dynamic bean is built from a map of property values, with each property typed by
 * its value's class, and that a class cached under a name is reused on later calls.
 */
package ar.org.rensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Test;

public class DynaBeansUtilsTest {

	@Test
	public void creaBeansDesdeMapsYReusaLaClase() {
		Map<String, Object> datos = new HashMap<String, Object>();
		datos.put("nombre", "Perez");
		datos.put("edad", Integer.valueOf(40));
		Map<String, Object> cache = new HashMap<String, Object>();
		DynaBean b = DynaBeansUtils.crearDynaBean("persona", datos, cache);
		assertEquals("Perez", b.get("nombre"));
		assertEquals(Integer.valueOf(40), b.get("edad"));
		// The property type comes from the value, so an Integer value gives an Integer property.
		assertEquals(Integer.class, b.getDynaClass().getDynaProperty("edad").getType());

		datos.put("nombre", "Gomez");
		DynaBean otro = DynaBeansUtils.crearDynaBean("persona", datos, cache);
		// The same name and cache return the same class object, while the values come from the new
		// map.
		assertSame(b.getDynaClass(), otro.getDynaClass());
		assertEquals("Gomez", otro.get("nombre"));
		// A null cache still builds a bean whose class carries the given name.
		assertEquals("persona", DynaBeansUtils.crearDynaBean("persona", datos, null).getDynaClass().getName());
	}
}
