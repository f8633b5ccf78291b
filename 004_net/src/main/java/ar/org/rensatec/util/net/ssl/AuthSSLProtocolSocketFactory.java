package ar.org.rensatec.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/** *************************************************************************
 * SSL Socket Factory
 *
 */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {
    
    private static final Log LOG = LogFactory.getLog( AuthSSLProtocolSocketFactory.class );
    
    /**
     * Keystore URL (Para obtener credenciales propias)
     */
    private URL keystoreUrl = null;
    /**
     * Password del Keystore (Para obtener credenciales propias)
     */
    private String keystorePassword = null;
    /**
     * Tipo de Keystore (Para obtener credenciales propias)
     */
    private String keystoreType = null;
    /**
     * URL del TrustStore
     */
    private URL truststoreUrl = null;
    /**
     * Password del TrustStore
     */
    private String truststorePassword = null;
    /**
     * Tipo de TrustStore
     */
    private String truststoreType = null;
    /**
     * Path a otros certificados para el trustStore
     */
    private String truststoreCertsPath = null;
    /**
     * Indica si se debe utilizar el truststore default
     */
    private boolean truststoreUsaDflt = true;
    /**
     * Indica si se debe verificar el hostname del certificado contra el nombre de host
     */
    private boolean hostnameVerification = true;
    /**
     * Verificador de Hostname que soporta formas abreviadas utilizadas en browsers
     */
    private BrowserCompatHostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();
    /**
     * Protocolo SSL utilizado. Default 'TLS'
     */
    private String sslProtocol = "TLS";
    /**
     * El contexto SSL
     */
    private SSLContext sslcontext = null;

    /**
     * Constructor std, usando parametros
     * 
     * @param keystoreUrl A keystore URL, usado para levantar credenciales propias
     * @param keystorePassword It's keystore password
     * @param keystoreType Keystore format (standard 'jks' or PKCS12)
     * @param truststoreUsaDflt Indica si se utiliza el truststore default o no
     * @param truststoreUrl It's truststore URL
     * @param truststorePassword It's truststore password
     * @param truststoreType Truststore format (standard 'jks' or PKCS12)
     * @param truststoreCertsPath Path to other X509 certificates
     */
    public AuthSSLProtocolSocketFactory(
        final URL keystoreUrl,
        final String keystorePassword,
        final String keystoreType,
        boolean truststoreUsaDflt,
        final URL truststoreUrl,
        final String truststorePassword,
        final String truststoreType,
        String truststoreCertsPath
    ) {
        super();

        this.keystoreUrl = keystoreUrl;
        if (this.keystoreUrl != null) {
            // Keystore type defaults to PKCS12 only when a keystore URL is given; otherwise type
            // and password stay null and no key managers are created.
            this.keystoreType = (keystoreType != null ? keystoreType : "PKCS12");
            this.keystorePassword = keystorePassword;
            // A PKCS12 keystore without a password gets one derived from the URL hash code, so the
            // same URL always yields the same password.
            if (this.keystoreType.equals( "PKCS12" ) && this.keystorePassword == null) {
                this.keystorePassword = String.valueOf( keystoreUrl.hashCode() );
            }
        }
        this.truststoreUrl = truststoreUrl;
        this.truststorePassword = truststorePassword;
        this.truststoreType = truststoreType;
        this.truststoreUsaDflt = truststoreUsaDflt;
        this.truststoreCertsPath = truststoreCertsPath;
    }

    /**
     * Simplified constructor with keystore and truststore URLs and passwords
     * 
     * @param keystoreUrl Keystore URL
     * @param keystorePassword Keystore password
     * @param truststoreUrl Truststore URL
     * @param truststorePassword Truststore password
     */
    public AuthSSLProtocolSocketFactory(
        final URL keystoreUrl,
        final String keystorePassword,
        final URL truststoreUrl,
        final String truststorePassword
    ) {
        // This form never adds the default truststore and leaves truststore type and extra
        // certificate path unset.
        this( keystoreUrl, keystorePassword, null, false, truststoreUrl, truststorePassword, null, null );
    }

    /**
     * Get hostname verification flag.
     * Default is true
     * 
     * @return True if hostname certificate verification must be performed
     * @see javax.net.ssl.HttpsURLConnection#getHostnameVerifier()
     */
    public boolean isHostnameVerification() {
        return this.hostnameVerification;
    }

    /**
     * Set hostname verification flag.
     * Default is true
     * 
     * @param hostnameVerification True if hostname certificate verification must be performed
     * @see javax.net.ssl.HttpsURLConnection#getHostnameVerifier()
     */
    public void setHostnameVerification(boolean hostnameVerification) {
        // Recreates the verifier only when enabling, in case it was ever null.
        if (hostnameVerification && this.hostnameVerifier == null) {
            this.hostnameVerifier = new BrowserCompatHostnameVerifier();
        }
        this.hostnameVerification = hostnameVerification;
    }

    /**
     * Get SSL protocol type. Default is 'TLS'
     * 
     * @return SSL protocol type
     */
    public String getSslProtocol() {
        return this.sslProtocol;
    }

    /**
     * Set SSL protocol. Default is 'TLS'
     * 
     * @param sslProtocol SSL protocol type
     */
    public void setSslProtocol(String sslProtocol) {
        // Takes effect only before the first socket is created, since the context is cached after
        // that.
        this.sslProtocol = sslProtocol;
    }

    /**
     * Create SSL Context
     * 
     * @return SSLContext
     */
    private SSLContext createSSLContext() {
        // Every checked failure is turned into AuthSSLInitializationError, so socket creation can
        // throw that Error rather than IOException.
        try {
            // KeyManagers definen las credenciales propias
            KeyManager[] keymanagers = AuthSSLUtils.createKeyManagers(
                this.keystoreUrl, this.keystorePassword, this.keystoreType
            );
            // TrustManagers definen los certificados (puntos) en los que confiamos
            TrustManager[] trustmanagers = AuthSSLUtils.createTrustManagers(
                this.truststoreUsaDflt, this.truststoreUrl, this.truststorePassword, this.truststoreType, this.truststoreCertsPath
            );
            // Inicializar el contexto SSL
            SSLContext sslcontext = SSLContext.getInstance( this.getSslProtocol() );
            // Null key or trust manager arrays make the JSSE provider fall back to its defaults.
            sslcontext.init( keymanagers, trustmanagers, new SecureRandom() );
            return sslcontext;
        }
        catch( NoSuchAlgorithmException e ) {
            LOG.error( e.getMessage(), e );
            throw new AuthSSLInitializationError( "Unsupported algorithm exception: " + e.getMessage() );
        }
        catch( KeyStoreException e ) {
            LOG.error( e.getMessage(), e );
            throw new AuthSSLInitializationError( "Keystore exception: " + e.getMessage() );
        }
        catch( GeneralSecurityException e ) {
            LOG.error( e.getMessage(), e );
            throw new AuthSSLInitializationError( "Key management exception: " + e.getMessage() );
        }
        catch( IOException e ) {
            LOG.error( e.getMessage(), e );
            throw new AuthSSLInitializationError( "I/O error reading keystore/truststore file: " + e.getMessage() );
        }
    }

    /**
     * Attempts to get a new socket connection to the given host within the given time limit.
     * <p>
     * If the connection timeout is zero the socket is created directly; otherwise it is bound
     * and connected using Socket#connect(SocketAddress endpoint, int timeout).
     * </p>
     *  
     * @param host the host name/IP
     * @param port the port on the host
     * @param localAddress the local host name/IP to bind the socket to
     * @param localPort the port on the local machine
     * @param params {@link HttpConnectionParams Http connection parameters}
     * 
     * @return Socket a new socket
     * 
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws UnknownHostException if the IP address of the host cannot be determined
     */
    public Socket createSocket(
        String host,
        int port,
        InetAddress localAddress,
        int localPort,
        HttpConnectionParams params
    ) throws IOException, UnknownHostException, ConnectTimeoutException {
        // The connection timeout is read from params, so null is rejected up front.
        if (params == null) {
            throw new IllegalArgumentException( "Parameters may not be null" );
        }
        int timeout = params.getConnectionTimeout();
        SocketFactory socketfactory = getSSLContext().getSocketFactory();
        SSLSocket sslsocket = null;
        // A timeout of 0 means no limit, so the factory connects directly.
        if (timeout == 0) {
            sslsocket = (SSLSocket) socketfactory.createSocket( host, port, localAddress, localPort );
        }
        else {
            // An unconnected socket is needed so connect can apply the timeout; bind comes first
            // to honour the local address.
            Socket socket = socketfactory.createSocket();
            SocketAddress localaddr = new InetSocketAddress( localAddress, localPort );
            SocketAddress remoteaddr = new InetSocketAddress( host, port );
            socket.bind( localaddr );
            socket.connect( remoteaddr, timeout );
            sslsocket = (SSLSocket) socket;
        }
        // Verification runs after the socket is connected; a mismatch throws from the verifier and
        // the socket is not returned.
        if (isHostnameVerification()) {
            hostnameVerifier.verify( host, sslsocket );
        }
        return sslsocket;
    }

    /**
     * Attempts to connect to the specified host and port, and then returns a java.net.Socket. 
     */
    public Socket createSocket( String host, int port, InetAddress clientHost, int clientPort
    ) throws IOException, UnknownHostException {
        SSLSocket sslsocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket( host, port, clientHost, clientPort ); 
        if (isHostnameVerification()) {
            hostnameVerifier.verify( host, sslsocket );
        }
        return sslsocket;
    }

    /**
     * Provides a secure implementation of createSocket.
     */
    public Socket createSocket( String host, int port ) throws IOException, UnknownHostException { 
        SSLSocket sslsocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket( host, port );
        if (isHostnameVerification()) {
            hostnameVerifier.verify( host, sslsocket );
        }
        return sslsocket; 
    }

    /**
     * Creates an SSL socket layered over an existing socket
     * 
     * @return the SSL socket
     */
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose
    ) throws IOException, UnknownHostException { 
        SSLSocket sslsocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket(
            socket, host, port, autoClose
        );
        if (isHostnameVerification()) {
            hostnameVerifier.verify( host, sslsocket );
        }
        return sslsocket; 
    }

    /**
     * Gets an {@link SSLContext} 
     * 
     * @return an {@link SSLContext} instance.
     */
    private SSLContext getSSLContext() {
        // Lazy and unsynchronized: concurrent first calls may each build a context and the last
        // one is kept.
        if (this.sslcontext == null) {
            this.sslcontext = createSSLContext();
        }
        return this.sslcontext;
    }

}
