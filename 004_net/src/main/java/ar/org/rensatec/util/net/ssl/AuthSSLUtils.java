/*
 * Builds the key and trust manager arrays that AuthSSLProtocolSocketFactory passes to
 * SSLContext.init. The URL-based overloads load stores through KeyStoreUtils and delegate to the
 * KeyStore-based overloads. Those overloads initialise the factories for the platform default
 * algorithm. For trust, they wrap each X509TrustManager in an AuthSSLX509TrustManager. A null
 * result means no store was configured, and SSLContext.init then falls back to the platform
 * defaults for that side.
 */
package ar.org.rensatec.util.net.ssl;

import ar.org.rensatec.pki.KeyStoreUtils;
import ar.org.rensatec.util.DumpCertsUtils;
import ar.org.rensatec.util.net.NetConstants;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSL Utilities
 */
public class AuthSSLUtils implements NetConstants
{
    private static final Log log = LogFactory.getLog( AuthSSLUtils.class );
    
    /**
     * Crear  KeyManagers desde un keystore.
     * 
     * @param keystore Keystore
     * @param keystorePassword PAssword del keystore
     * 
     * @return KeyManager[]]
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException 
     */
    protected static KeyManager[] createKeyManagers(
        final KeyStore keystore, final String keystorePassword
    ) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // A null store is rejected with IllegalArgumentException instead of being passed on to the
        // factory.
        if (keystore == null) {
            throw new IllegalArgumentException( "Keystore may not be null" );
        }
        log.debug( DumpCertsUtils.dumpCerts( "Inicializando KeyManager", keystore ) );
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
        // The same password opens the store and recovers its private keys. A key protected by a
        // different password makes init throw UnrecoverableKeyException. A null password is passed
        // on as a null char array.
        kmfactory.init( keystore, (keystorePassword != null ? keystorePassword.toCharArray() : null) );
        return kmfactory.getKeyManagers(); 
    }

    /**
     * Crear  KeyManagers desde un archivo de keystore.
     * 
     * @param keystoreUrl
     * @param keystorePassword
     * @param keystoreType
     * @return KeyManager[]
     * 
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws UnrecoverableKeyException 
     */
    protected static KeyManager[] createKeyManagers(
        final URL keystoreUrl, final String keystorePassword, final String keystoreType
    ) throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
        IOException, UnrecoverableKeyException {
        KeyStore keystore = null;
        KeyManager[] keymanagers = null;
        // Without a URL the method returns null, so no client credentials are presented in the
        // handshake.
        if (keystoreUrl != null) {
            keystore = KeyStoreUtils.createKeyStore( keystoreUrl, keystorePassword, keystoreType, true );
            keymanagers = createKeyManagers( keystore, keystorePassword );
        }
        return keymanagers;
    }

    /**
     * Crear  TrustManagers java.security.cert.X509Certificate del keystore.
     * 
     * @param keystore
     * @return TrustManager[]
     * 
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    protected static TrustManager[] createTrustManagers( final KeyStore keystore
    ) throws KeyStoreException, NoSuchAlgorithmException {
        if (keystore == null) {
            throw new IllegalArgumentException( "TrustStore may not be null" );
        }
        log.debug( DumpCertsUtils.dumpCerts( "Inicializando TrustManager", keystore ) );
        // The factory works with whatever KeyStore it receives, whether that is the default store
        // merged with others, a file store, or loose certificates.
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        tmfactory.init( keystore );
        TrustManager[] trustmanagers = tmfactory.getTrustManagers();
        // Only X509TrustManager entries are wrapped. Any other kind of manager stays in place
        // unchanged.
        for( int i = 0; i < trustmanagers.length; i++) {
            if (trustmanagers[i] instanceof X509TrustManager) {
                trustmanagers[i] = new AuthSSLX509TrustManager(
                    (X509TrustManager) trustmanagers[i]
                );
            }
        }
        return trustmanagers;
    }
    
    /**
     * Crear  TrustManagers java.security.cert.X509Certificate desde un keyStore.
     * 
     * @param usaDflt
     * @param urlTruststore
     * @param truststorePassword
     * @param truststoreType
     * @param pathCertsList
     * @return TrustManager[]
     * 
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    protected static TrustManager[] createTrustManagers(
        boolean usaDflt,
        final URL urlTruststore,
        final String truststorePassword,
        final String truststoreType,
        String pathCertsList
    ) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore trustStore = null;
        // The default trust store is loaded only when usaDflt is set and at least one extra source
        // exists. For example, usaDflt true with a URL and no path gives the default store merged
        // with the URL store. usaDflt true with neither source loads nothing, and the method
        // returns null.
        if (usaDflt && (urlTruststore != null || pathCertsList != null)) {
            trustStore = KeyStoreUtils.createDfltTrustStore();
        }
        if (urlTruststore != null) {
            KeyStore tsaux =
                    KeyStoreUtils.createKeyStore(
                        urlTruststore, truststorePassword, truststoreType, false
                    );
            // A null store from the URL is ignored, so the result is whatever was built before
            // this step.
            if (tsaux != null) {
                if (trustStore != null) {
                    trustStore = KeyStoreUtils.agregarAlTrustStore( trustStore, tsaux );
                }
                else {
                    trustStore = tsaux;
                }
            }
        }
        if (pathCertsList != null) {
            // The certificates found under the path are added last, on top of whatever store the
            // earlier steps built.
            trustStore = KeyStoreUtils.agregarAlTrustStore( trustStore, pathCertsList );
        }
        // Null is returned when no store was built, which leaves trust to the platform default in
        // SSLContext.init.
        return (trustStore != null ? createTrustManagers( trustStore ) : null);
    }

}
