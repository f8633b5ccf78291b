package ar.org.rensatec.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Acceso a los recursos de configuracion del classpath.
 */
public class ResourceUtils {

	/**
	 * Devuelve el recurso de configuracion del classpath, o null cuando no existe.
	 */
	public static InputStream getConfigResource(String szResourceFile) throws IOException {
		URL url = PathUtils.getUrl(szResourceFile);
		// Missing resources give null, not an exception. The caller must close the stream.
		return (url != null) ? url.openStream() : null;
	}
}
