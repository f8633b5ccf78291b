/*
 * Abstracts looking up a named resource as a stream or as a URL.
 */
package ar.org.rensatec.util;

import java.io.InputStream;
import java.net.URL;

public interface IResourceLoader {
	public InputStream getResourceAsStream(final String key) throws RuntimeException;
	public URL getResource(final String key) throws RuntimeException;
}
