package ar.org.rensatec.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creacion de key stores y trust stores.
 */
public class KeyStoreUtils {

	private static final Log log = LogFactory.getLog(KeyStoreUtils.class);

	/**
	 * Carga el key store de la URL.
	 * @param url ubicacion del key store
	 * @param password contrasena (null: ninguna)
	 * @param type tipo (null: el tipo por defecto)
	 * @param obligatorio true: un error se lanza; false: un error devuelve null
	 */
	public static KeyStore createKeyStore(URL url, String password, String type, boolean obligatorio)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		// With obligatorio false, any failure is logged and null is returned; with true it is
		// rethrown.
		try {
			KeyStore ks = KeyStore.getInstance(type != null ? type : KeyStore.getDefaultType());
			InputStream is = url.openStream();
			try {
				// A null password loads the store without checking its integrity.
				ks.load(is, password != null ? password.toCharArray() : null);
			} finally {
				// The stream is closed even when load fails.
				is.close();
			}
			return ks;
		} catch (Exception e) {
			// Precise rethrow lets this compile only while the try throws nothing beyond the
			// declared checked types.
			if (obligatorio) throw e;
			log.error("No se pudo cargar el key store " + url + ": " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Carga el trust store por defecto (javax.net.ssl.trustStore o el cacerts del JRE).
	 */
	public static KeyStore createDfltTrustStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		String path = System.getProperty("javax.net.ssl.trustStore");
		if (path == null) {
			path = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
		}
		String password = System.getProperty("javax.net.ssl.trustStorePassword");
		// The password and type properties may be null, meaning no password and the default type;
		// failures always throw here.
		return createKeyStore(new File(path).toURI().toURL(), password, System.getProperty("javax.net.ssl.trustStoreType"), true);
	}

	/**
	 * Agrega los certificados de src a dst.
	 */
	public static KeyStore agregarAlTrustStore(KeyStore dst, KeyStore src) throws KeyStoreException {
		for (Enumeration<String> e = src.aliases(); e.hasMoreElements();) {
			String alias = e.nextElement();
			// For a key entry this returns the first certificate of its chain, so key entries add
			// their own certificate.
			Certificate cert = src.getCertificate(alias);
			if (cert != null) {
				// Entries go in under the source alias, replacing a trusted entry of that name in
				// dst; if the alias names a key entry in dst, KeyStoreException is thrown.
				dst.setCertificateEntry(alias, cert);
			}
		}
		return dst;
	}

	/**
	 * Agrega a dst cada certificado DER de la carpeta path; con dst null crea un trust store vacio.
	 */
	public static KeyStore agregarAlTrustStore(KeyStore dst, String path) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		if (dst == null) {
			dst = KeyStore.getInstance(KeyStore.getDefaultType());
			// A new store must be loaded, even with nulls, before entries can be set.
			dst.load(null, null);
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// null when path is not a readable folder; dst is then returned unchanged.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Subfolders are skipped; the search is not recursive.
				if (files[i].isFile()) {
					InputStream is = new FileInputStream(files[i]);
					try {
						// The file name becomes the alias. A file that is not a certificate stops
						// the loop with CertificateException, keeping the entries already added.
						dst.setCertificateEntry(files[i].getName(), cf.generateCertificate(is));
					} finally {
						is.close();
					}
				}
			}
		}
		return dst;
	}
}
