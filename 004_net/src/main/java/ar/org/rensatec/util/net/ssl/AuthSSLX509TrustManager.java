/*
 * Decorator around an X509TrustManager that logs the certificates seen during a handshake and
 * delegates every trust decision to the wrapped manager. Client checks, server checks and the
 * accepted-issuers query all forward to it. When a server check fails, it also logs the accepted
 * issuers and then rethrows the same exception, so the verdict is never changed.
 * AuthSSLUtils.createTrustManagers creates these instances, wrapping each X509 manager that its
 * factory returns.
 */
package ar.org.rensatec.util.net.ssl;

import ar.org.rensatec.util.DumpCertsUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthSSLX509TrustManager implements X509TrustManager
{
    private static final Log LOG = LogFactory.getLog( AuthSSLX509TrustManager.class );
    
    /** Instancia del X509TrustManager a envolver */
    private X509TrustManager defaultTrustManager = null;

    /**
     * Constructor
     * 
     * @param defaultTrustManager X509TrustManager a envolver
     */
    public AuthSSLX509TrustManager( X509TrustManager defaultTrustManager ) {
        super();
        // A null manager is rejected at construction, so the later delegate calls cannot hit null.
        if (defaultTrustManager == null) {
            throw new IllegalArgumentException( "Trust manager may not be null" );
        }
        this.defaultTrustManager = defaultTrustManager;
    }

    /**
     * Verifica si los certificados entregados por el cliente son confiables
     * 
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], String)
     */
    public void checkClientTrusted( X509Certificate[] certificates, String authType ) throws CertificateException {
        // The chain is logged at info level before delegating, so it appears in the log even when
        // the delegate then rejects it.
        LOG.info( DumpCertsUtils.dumpCerts( "Certificados obtenidos de cliente", certificates ) );
        defaultTrustManager.checkClientTrusted( certificates, authType );
    }

    /**
     * Verifica si los certificados entregados por el server son confiables
     * 
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], String)
     */
    public void checkServerTrusted( X509Certificate[] certificates, String authType ) throws CertificateException {
        X509Certificate cert = null;
        X509Certificate[] aCerts = null;
        try {
            LOG.info( DumpCertsUtils.dumpCerts( "Certificados obtenidos del servidor", certificates ) );
            // When the wrapped manager accepts the chain, nothing else happens. The catch block
            // below runs only on rejection.
            defaultTrustManager.checkServerTrusted( certificates, authType );
        }
        catch( CertificateException ce ) {
            LOG.error( ce.getMessage(), ce );
            // The list of accepted issuers is fetched and logged only on failure, which shows the
            // chain next to the issuers it was checked against.
            aCerts = defaultTrustManager.getAcceptedIssuers();
            LOG.info( DumpCertsUtils.dumpCerts( "Certificados aceptados como confiables", aCerts ) );
            // The original exception is rethrown, so the handshake still fails exactly as it would
            // without the wrapper.
            throw ce;
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        // Each call dumps the whole issuer list at info level, so every repeated query writes the
        // full list to the log again.
        X509Certificate[] certificates = defaultTrustManager.getAcceptedIssuers();
        LOG.info( DumpCertsUtils.dumpCerts( "Certificados aceptados como Emisores", certificates ) );
        return certificates;
    }

}
