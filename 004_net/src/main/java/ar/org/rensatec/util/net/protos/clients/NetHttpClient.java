package ar.org.rensatec.util.net.protos.clients;

import ar.org.rensatec.util.net.NetConstants;
import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetProto;
import ar.org.rensatec.util.net.ssl.AuthSSLProtocolSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.TraceMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase para manejar peticiones al protocolo HTTP (WEB).
 * <p>
 * Las siguientes propiedades se utilizan en esta clase (&lt;nethttpclient_name&gt;
 * es el nombre de instancia usado para encapsular la creaci&oacute;n del
 * objeto, <i>{profile}</i> es el prefijo de configuraci&oacute;n y
 * <i>{param}</i> el nombre de propiedad a configurar):
 * <p>
 * <b>Propios de Net</b>:
 * <ul>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.url</i> - URL
 * de conexi&oacute;n. Ya sea http:// o https://. (OBLIGATORIO).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.method</i> - M&eacute;todo
 * de conexi&oacute;n. "GET", "POST", etc. (OPCIONAL, default = GET).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.response.maxSize</i> - Lo
 * m&aacute;ximo que se considera respuesta en bytes. Esto
 * para limitar el tama&ntilde;o del byte array de respuesta. (OPCIONAL,
 * default = 4096).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.response.seTrunca</i> - TRUE
 * si la respuesta, al recibirse, se trunca al tama&ntilde;o
 * configurado por par&aacute;metro, o FALSO si se cancela
 * la recepci&oacute;n de la respuesta. (OPCIONAL, default = FALSO).</li>
 * </ul>
 * <p>
 * <b>Propios del Browser</b>:
 * <ul>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.useragent</i> - USER
 * AGENT de identificacion. (OPCIONAL).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyHost</i> - Nombre
 * del HOST de proxy para conectarse a Internet. (OPCIONAL).
 * No debe incluir el prefijo http://.</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyPort</i> - Puerto
 * al que se conecta el proxy. (OPCIONAL, default = 8080)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyList</i> - Lista
 * de PROXY configurados. Es una lista de elementos separados
 * por punto y coma (;), donde cada elemento puede ser:
 * "host" (se usa por default el puerto 8080), o "host:port". (OPCIONAL).
 * Si esta propiedad no se incluye en la configuraci&oacute;n,
 * se utilizan las propiedades <i>netHttpClient.http.proxyHost</i> y
 * <i>netHttpClient.http.proxyPort</i> para armar el proxy. (OPCIONAL).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyUser</i> - Nombre
 * de usuario para Autenticaci&oacute;n B&aacute;sica con
 * proxy. (OPCIONAL).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyPassword</i> - Contrase&ntilde;a
 * para el nombre de usuario para Autenticaci&oacute;n
 * B&aacute;sica con proxy. (OPCIONAL).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.socket.timeout</i> - Valor,
 * en milisegundos, del timeout de lectura de la conexi&oacute;n.
 * Si se excede se produce un error. (OPCIONAL, default = 60000)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.connection.timeout</i> - Valor,
 * en milisegundos, del timeout de creaci&oacute;n de la conexi&oacute;n.
 * Si se excede se produce un error. (OPCIONAL, default = 10000)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.connection.hostnameVerification</i> - TRUE
 * si se valida que el hostname del certificado coincida con el target URL,
 * FALSE si no se utiliza. (OPCIONAL, default = TRUE)</li>
 * </ul>
 * <p>
 * <b>Propios de Java</b>:
 * <ul>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.keyStoreType</i> - Tipo
 * de keystore donde se almacenan los certificados (p&uacute;blicos y
 * privados) a usar para SSL. (OPCIONAL)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.keyStore</i> - Ruta
 * a la base de certificados usados para el SSL, incluyendo certificados
 * p&uacute;blicos y privados (OPCIONAL).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.keyStorePassword</i> - Contrase&ntilde;a
 * del keystore de certificados. (OPCIONAL)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.trustStoreType</i> - Tipo
 * de keystore donde se almacenan los certificados p&uacute;blicos
 * a usar para SSL (OPCIONAL).</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.trustStore</i> - Ruta
 * a la base de certificados usados para el SSL, incluyendo certificados
 * p&uacute;blicos solamente (OPCIONAL)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.trustStorePassword</i> - Contrase&ntilde;a
 * del keystore de certificados. (OPCIONAL)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.trustStore.usaDflt</i> - TRUE
 * si se va a usar el default trust file, o FALSE si no se utiliza.
 * (OPCIONAL, default = TRUE)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.trustStore.certsPath</i> - Ruta
 * a directorio con certificados confiables en formato DER (opcional)</li>
 * <li><i>{profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.protocol</i> - Protocolo
 * a usar para el SSL. (OPCIONAL, default = TLS)</li>
 * </ul>
 * <p>
 * <b>Ejemplo para servicio en HTTPS</b>:
 * <pre>
 * URL: https://pruebas.example:8443/servicio
 * keystore: ../resources/cert/atm.keystore (con certificados privados y publicos)
 * passphrase: KEYSTORE_PASSWORD
 * truststore: ../resources/cert/atm.truststore (con certificados publicos)
 * passphrase: TRUSTSTORE_PASSWORD
 * proxy host: ...
 * proxy port: ...
 * proxy user-password: ...
 *
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.url=https://pruebas.example:8443/servicio
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.keyStoreType=JKS
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.keyStore=../resources/cert/atm.keystore
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.keyStorePassword=KEYSTORE_PASSWORD
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.trustStoreType=JKS
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.trustStore=../resources/cert/atm.truststore
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.javax.net.ssl.trustStorePassword=TRUSTSTORE_PASSWORD
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.trustStore.usaDflt=TRUE
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyHost= ...
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyPort= ...
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyUser= ...
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.proxyPassword= ...
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.socket.timeout=10000
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.connection.timeout=10000
 * {profile}.netHttpClient.&lt;nethttpclient_name&gt;.netHttpClient.http.connection.hostnameVerification=TRUE
 * </pre>
 */
public class NetHttpClient extends NetProto implements NetClientProto, NetConstants {

	private static final Log log = LogFactory.getLog(NetHttpClient.class);

	// Valor nombre de protocolo
	private static final String PROTOCOLO_HTTPS = "https";

	/**
	 * Prefijo para configuraci&oacute;n via propiedades, opcionalmente
	 * incluido en prefijo definido por par&aacute;metro al crear objeto:
	 * "netHttpClient.".
	 * */
	public static final String PROP_VERB_NHC_PREFIX = "netHttpClient.";

	/**
	 * URL con que se realiza la petici&oacute;n (OBLIGATORIO):
	 * "netHttpClient.url".
	 * */
	public static final String PROP_VERB_URL = PROP_VERB_NHC_PREFIX + "url";

	/**
	 * M&eacute;todo con el que se realiza la petici&oacute;n (OPCIONAL):
	 * "netHttpClient.method".
	 * */
	public static final String PROP_VERB_METHOD = PROP_VERB_NHC_PREFIX + "method";

	/**
	 * User Agent con el que se realiza la petici&oacute;n (OPCIONAL):
	 * "netHttpClient.http.useragent".
	 * */
	public static final String PROP_VERB_USER_AGENT = PROP_VERB_NHC_PREFIX + "http.useragent";

	/**
	 * Lista de PROXY para realizar la petici&oacute;n (OPCIONAL):
	 * "netHttpClient.http.proxyList".
	 * */
	public static final String PROP_VERB_PROXY_LIST = PROP_VERB_NHC_PREFIX + "http.proxyList";

	/**
	 * PROXY para realizar la petici&oacute;n (OPCIONAL):
	 * "netHttpClient.http.proxyHost".
	 * */
	public static final String PROP_VERB_PROXY_HOST = PROP_VERB_NHC_PREFIX + "http.proxyHost";

	/**
	 * Puerto de proxy para la petici&oacute;n (OPCIONAL):
	 * "netHttpClient.http.proxyPort".
	 * */
	public static final String PROP_VERB_PROXY_PORT = PROP_VERB_NHC_PREFIX + "http.proxyPort";

	/**
	 * User para autenticarse contra el proxy configurado (OPCIONAL):
	 * "netHttpClient.http.proxyUser".
	 * */
	public static final String PROP_VERB_PROXY_USER = PROP_VERB_NHC_PREFIX + "http.proxyUser";

	/**
	 * Password para autenticarse contra el proxy configurado (OPCIONAL):
	 * "netHttpClient.http.proxyPassword".
	 * */
	public static final String PROP_VERB_PROXY_PASS = PROP_VERB_NHC_PREFIX + "http.proxyPassword";

	/**
	 * User para autenticarse contra la URL destino (OPCIONAL):
	 * "netHttpClient.credential.username".
	 * */
	public static final String PROP_VERB_CREDENTIAL_USER = PROP_VERB_NHC_PREFIX + "credential.username";

	/**
	 * Password para autenticarse contra la URL destino (OPCIONAL):
	 * "netHttpClient.credential.password".
	 * */
	public static final String PROP_VERB_CREDENTIAL_PASS = PROP_VERB_NHC_PREFIX + "credential.password";

	/**
	 * KeyStore con el certificado CLIENTE para el SSL (OPCIONAL):
	 * "netHttpClient.javax.net.ssl.keyStore".
	 * */
	public static final String PROP_VERB_KEYSTORE = PROP_VERB_NHC_PREFIX + "javax.net.ssl.keyStore";

	/**
	 * Password del KeyStore con el certificado CLIENTE para el SSL (OPCIONAL):
	 * "netHttpClient.javax.net.ssl.keyStorePassword".
	 * */
	public static final String PROP_VERB_KEYSTORE_PASS = PROP_VERB_NHC_PREFIX + "javax.net.ssl.keyStorePassword";

	/**
	 * Tipo del KeyStore con el certificado CLIENTE para el SSL (OPCIONAL):
	 * "netHttpClient.javax.net.ssl.keyStoreType".
	 * */
	public static final String PROP_VERB_KEYSTORE_TYPE = PROP_VERB_NHC_PREFIX + "javax.net.ssl.keyStoreType";

	/**
	 * TrustStore con los certificados confiables para el SSL (OPCIONAL):
	 * "netHttpClient.javax.net.ssl.trustStore".
	 * */
	public static final String PROP_VERB_TRUSTSTORE = PROP_VERB_NHC_PREFIX + "javax.net.ssl.trustStore";

	/**
	 * Tipo del TrustStore con los certificados confiables para el SSL (OPCIONAL):
	 * "netHttpClient.javax.net.ssl.trustStoreType".
	 * */
	public static final String PROP_VERB_TRUSTSTORE_TYPE = PROP_VERB_NHC_PREFIX + "javax.net.ssl.trustStoreType";

	/**
	 * Password del TrustStore con los certificados confiables
	 * para el SSL (OPCIONAL):
	 * "netHttpClient.javax.net.ssl.trustStorePassword".
	 * */
	public static final String PROP_VERB_TRUSTSTORE_PASS = PROP_VERB_NHC_PREFIX + "javax.net.ssl.trustStorePassword";

	/**
	 * Toggle para que la validaci&oacute;n de confianza del certificado server
	 * considere certificados existentes en la distribuci&oacute;n default de
	 * certificados (OPCIONAL, default = TRUE):
	 * "netHttpClient.trustStore.usaDflt".
	 * */
	public static final String PROP_VERB_TRUSTSTORE_USA_DFLT = PROP_VERB_NHC_PREFIX + "trustStore.usaDflt";

	/**
	 * Directorio donde est&aacute;n los certificados confiables en formato
	 * DER para el SSL (OPCIONAL):
	 * "netHttpClient.trustStore.certsPath".
	 * */
	public static final String PROP_VERB_TRUSTSTORE_CERTS_PATH = PROP_VERB_NHC_PREFIX + "trustStore.certsPath";

	/**
	 * Tama&ntilde;o m&aacute;ximo de truncado para el contenido de la respuesta.
	 * (OPCIONAL, default = 4096):
	 * "netHttpClient.response.maxSize".
	 * */
	public static final String PROP_VERB_RESPONSE_MAX_SIZE = PROP_VERB_NHC_PREFIX + "response.maxSize";

	/**
	 * Si la respuesta se trunca al tama&ntilde;o m&aacute;ximo, o se aborta
	 * la lectura de la respuesta una vez que excede el tama&ntilde;o m&aacute;ximo.
	 * (OPCIONAL, default = FALSO):
	 * "netHttpClient.response.seTrunca".
	 * */
	public static final String PROP_VERB_RESPONSE_SE_TRUNCA = PROP_VERB_NHC_PREFIX + "response.seTrunca";

	/**
	 * Timeout en milisegundos para la lectura del contenido de la respuesta.
	 * (OPCIONAL, default = 60000):
	 * "netHttpClient.http.socket.timeout".
	 * */
	public static final String PROP_VERB_RESPONSE_TIMEOUT = PROP_VERB_NHC_PREFIX + "http.socket.timeout";

	/**
	 * Timeout en milisegundos para la espera de la conexi&oacute;n.
	 * (OPCIONAL, default = 10000):
	 * "netHttpClient.http.connection.timeout".
	 * */
	public static final String PROP_VERB_CONN_TIMEOUT = PROP_VERB_NHC_PREFIX + "http.connection.timeout";

	/**
	 * Toggle para validar el nombre del host
	 * (OPCIONAL, default = TRUE):
	 * "netHttpClient.http.connection.hostnameVerification".
	 * */
	public static final String PROP_VERB_HOSTNAME_VERIF = PROP_VERB_NHC_PREFIX + "http.connection.hostnameVerification";

	/**
	 * Protocolo a usar para el SSL (OPCIONAL, default = TLS):
	 * "netHttpClient.javax.net.ssl.protocol".
	 */
	public static final String PROP_VERB_SSL_PROTO = PROP_VERB_NHC_PREFIX + "javax.net.ssl.protocol";

	/**
	 * Métodos HTTP soportados.
	 * */
	private static final String HTTP_METHOD_GET = "GET";
	private static final String HTTP_METHOD_HEAD = "HEAD";
	private static final String HTTP_METHOD_POST = "POST";
	private static final String HTTP_METHOD_PUT = "PUT";
	private static final String HTTP_METHOD_DELETE = "DELETE";
	private static final String HTTP_METHOD_TRACE = "TRACE";
	private static final String HTTP_METHOD_OPTIONS = "OPTIONS";

	// Puerto por defecto del proxy HTTP
	public static final String DFLT_PROXY_PORT = "8080";

	// Método por defecto
	public static final String DFLT_METHOD = HTTP_METHOD_GET;

	// Tamaño máximo de la respuesta (bytes)
	public static final String DFLT_RESPONSE_MAX_SIZE = "4096";

	// Timeout de lectura de respuesta (milliseconds)
	public static final String DFLT_RESPONSE_TIMEOUT = "60000";

	// Timeout de espera de conexión (milliseconds)
	public static final String DFLT_CONN_TIMEOUT = "10000";

	// Protocolo por defecto
	public static final String DFLT_SSL_PROTO = "TLS";

	// URL con la que se realiza la petición
	private String url = null;

	// Nombre del host al que se realiza la petición
	private String targetHost = null;

	// URL relativa a partir del host que se está atacando
	private String targetRelativeUrl = null;

	// Método con el que se realiza la petición
	private String method = null;

	// User Agent con el que se realiza la petición
	private String userAgent = null;

	// Lista de PROXY para realizar la petición
	private List proxyList = null;

	// User para autenticarse contra el proxy configurado
	private String proxyUser = null;

	// Password para autenticarse contra el proxy configurado
	private String proxyPassword = null;

	// Tipo del KeyStore con el certificado CLIENTE para el SSL
	private String keyStoreType = null;

	// KeyStore con el certificado CLIENTE para el SSL
	private String keyStore = null;

	// Password del KeyStore con el certificado CLIENTE para el SSL
	private String keyStorePassword = null;

	// Tipo del TrustStore con los certificados para el SSL
	private String trustStoreType = null;

	// Ruta del TrustStore con los certificados para el SSL
	private String trustStore = null;

	// Password del TrustStore con los certificados para el SSL
	private String trustStorePassword = null;

	// Toggle para que la validación de confianza del certificado server
	// considere certificados existentes en la distribución default de certificados
	private boolean trustStoreUsaDflt = true;

	// Directorio donde están los certificados confiables en formato DER
	private String trustStoreCertsPath = null;

	// User para autenticarse contra la URL destino
	private String credentialUser = null;

	// Password para autenticarse contra la URL destino
	private String credentialPassword = null;

	// Tamaño máximo de truncado para el contenido de la respuesta
	private int responseMaxSize = -1;

	// Indica si el contenido respuesta se trunca a esa cantidad
	// o se cancela la recepción
	private boolean responseSeTrunca = false;

	// Timeout en milisegundos para la lectura del contenido de la respuesta
	private int responseTimeout = 0;

	// Timeout en milisegundos para la espera de la conexión
	private int connTimeout = 0;

	// Toggle para validar el hostname en comparación con el CN del
	// certificado en conexiones SSL
	private boolean hostnameVerification = true;

	// Protocolo a usar para el SSL
	private String sslProtocol = null;

	// Tipo de contenido para métodos POST
	private String contentType = null;

	// Instancia de HttpClient
	protected HttpClient httpClient = null;

	// Instancia de método http que se utiliza
	private HttpMethodBase httpMethod = null;

	/**
	 * Constructor.
	 * @param alias nombre de configuración para instancia
	 * de conector (obligatorio)
	 * @param props propiedades varias (opcional)
	 * @param cfgPrefix prefijo para propiedades
	 * (opcional)
	 * @throws Exception si hubo alg&uacute;n problema al
	 * leer los par&aacute;metros de configuración
	 */
	public NetHttpClient(String alias, Properties props, String cfgPrefix) throws Exception {
		// The configuration prefix gets a trailing dot here, so "perfil" becomes "perfil.". A null
		// prefix stays null.
		super(alias, props, (cfgPrefix != null ? cfgPrefix + "." : null));

		String proxyList = null;

		// Inicializo campos de la clase
		url = getProperty(PROP_VERB_URL);
		method = getProperty(PROP_VERB_METHOD, DFLT_METHOD);
		userAgent = getProperty(PROP_VERB_USER_AGENT);
		// When a proxy list is configured, the single proxyHost and proxyPort properties are
		// ignored. Otherwise a lone proxyHost becomes a one-entry list, and no proxyHost leaves
		// the list null.
		proxyList = getProperty(PROP_VERB_PROXY_LIST);
		if (proxyList != null) {
			armarProxyList(proxyList);
		} else {
			agregarProxyHost(
				getProperty(PROP_VERB_PROXY_HOST),
				getIntProperty(PROP_VERB_PROXY_PORT, DFLT_PROXY_PORT));
		}
		proxyUser = getProperty(PROP_VERB_PROXY_USER);
		proxyPassword = getProperty(PROP_VERB_PROXY_PASS);
		credentialUser = getProperty(PROP_VERB_CREDENTIAL_USER);
		credentialPassword = getProperty(PROP_VERB_CREDENTIAL_PASS);
		keyStoreType = getProperty(PROP_VERB_KEYSTORE_TYPE);
		keyStore = getProperty(PROP_VERB_KEYSTORE);
		keyStorePassword = getProperty(PROP_VERB_KEYSTORE_PASS);
		trustStoreType = getProperty(PROP_VERB_TRUSTSTORE_TYPE);
		trustStore = getProperty(PROP_VERB_TRUSTSTORE);
		trustStorePassword = getProperty(PROP_VERB_TRUSTSTORE_PASS);
		// Boolean properties are read with string defaults. Trust of the default certificate store
		// and hostname verification are on unless configured otherwise, and truncation is off.
		trustStoreUsaDflt = getBooleanProperty(PROP_VERB_TRUSTSTORE_USA_DFLT, "TRUE");
		trustStoreCertsPath = getProperty(PROP_VERB_TRUSTSTORE_CERTS_PATH);
		// The default maximum size is 4096 bytes. A configured value of 0 or less turns the limit
		// off in readResponse.
		responseMaxSize = getIntProperty(PROP_VERB_RESPONSE_MAX_SIZE, DFLT_RESPONSE_MAX_SIZE);
		responseSeTrunca = getBooleanProperty(PROP_VERB_RESPONSE_SE_TRUNCA, "FALSE");
		responseTimeout = getIntProperty(PROP_VERB_RESPONSE_TIMEOUT, DFLT_RESPONSE_TIMEOUT);
		connTimeout = getIntProperty(PROP_VERB_CONN_TIMEOUT, DFLT_CONN_TIMEOUT);
		hostnameVerification = getBooleanProperty(PROP_VERB_HOSTNAME_VERIF, "TRUE");
		sslProtocol = getProperty(PROP_VERB_SSL_PROTO, DFLT_SSL_PROTO);
	}

	@SuppressWarnings("unchecked")
	private void agregarProxyHost(String proxyHost, int proxyPort)
	{
		// A null host adds nothing, so the list can remain null when no proxy is configured.
		// Callers check getProxyList() for null instead of checking for an empty list.
		if (proxyHost == null) {
			return;
		}

		ProxyHost ph = new ProxyHost(proxyHost, proxyPort);
		if (proxyList == null) {
			// The list is created lazily, on the first proxy added.
			proxyList = new Vector();
		}
		proxyList.add(ph);
	}

	private void armarProxyList(String proxyList)
	{
		StringTokenizer	st;
		String			proxyDef;
		int				i;
		String			proxyHost;
		String			proxyPort;

		// Entries are separated by semicolons, and each entry is "host" or "host:port". "a:3128;b"
		// gives a:3128 and b:8080. Blank entries are skipped, and a port that is not numeric
		// throws NumberFormatException from the constructor.
		st = new StringTokenizer(proxyList, SEPARADOR_LISTA);
		while (st.hasMoreElements()) {
			proxyDef = (String) st.nextElement();
			i = proxyDef.indexOf(SEPARADOR_2PTOS);
			// The check is i > 0 rather than i >= 0, so an entry that starts with a colon is
			// treated as a whole host and gets the default port.
			if (i > 0) {
				proxyHost = proxyDef.substring(0, i).trim();
				proxyPort = proxyDef.substring(i + 1).trim();
			} else {
				proxyHost = proxyDef.trim();
				proxyPort = DFLT_PROXY_PORT;
			}
			if (proxyHost.length() > 0) {
				agregarProxyHost(proxyHost, Integer.parseInt(proxyPort));
			}
		}
	}

	/**
	 * Retorna el m&eacute;todo de conexi&oacute;n (GET, POST, etc.).
	 * @return M&eacute;todo de conexi&oacute;n.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Define el m&eacute;todo de conexi&oacute;n (GET, POST, etc.).
	 * @param method M&eacute;todo de conexi&oacute;n a configurar.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Retorna una lista con los hosts del proxy de conexi&oacute;n (o null si no lo tiene).
	 * Una lista con objetos org.apache.commons.httpclient.ProxyHost.
	 * @return Lista de hosts del proxy de conexi&oacute;n (o null si no la tiene).
	 */
	public List getProxyList() {
		return proxyList;
	}

	/**
	 * Define la lista de hosts de proxy a utilizar; si falla la conexi&oacute;n
	 * con uno se intenta con el siguiente.
	 * @param proxyList Hosts del Proxy de conexi&oacute;n.
	 */
	public void setProxyHost(List proxyList) {
		this.proxyList = proxyList;
	}

	/**
	 * Retorna el URL para armar el pedido. Si no se us&oacute; el esquema HTTPS
	 * entonces es el mismo que retorna el getUrl(). Si se us&oacute; HTTPS entonces
	 * es la URL relativa sin el host.
	 * @return URL para armar el pedido.
	 */
	protected String getRelativeUrl() {
		// Before an https open() this falls back to the full URL; an open() on a non-https URL
		// clears it.
		return (targetRelativeUrl != null ? targetRelativeUrl : getUrl());
	}

	/**
	 * Retorna el URL con que se realiza la petici&oacute;n.
	 * @return URL con que se realiza la petici&oacute;n.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Define el URL con que se realiza la petici&oacute;n.
	 * @param url URL con que se realiza la petici&oacute;n.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Define el password para autenticarse contra la URL destino.
	 * @param credentialPassword The credentialPassword to set.
	 */
	public void setCredentialPassword(String credentialPassword) {
		this.credentialPassword = credentialPassword;
	}

	/**
	 * Define el user para autenticarse contra la URL destino.
	 * @param credentialUser The credentialUser to set.
	 */
	public void setCredentialUser(String credentialUser) {
		this.credentialUser = credentialUser;
	}

	/**
	 * Define el almacén de certificados privados (JKS, PKCS12, etc.)
	 * con el certificado cliente (a enviar).
	 * @param keyStore The keyStore to set.
	 */
	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Define la password del almacén de certificados privados (JKS,
	 * PKCS12, etc.) con el certificado cliente (a enviar).
	 * @param keyStorePassword The keyStorePassword to set.
	 */
	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	/**
	 * Define el tipo del almacén de certificados privados (JKS, PKCS12, etc.)
	 * con el certificado cliente (a enviar).
	 * @param keyStoreType The keyStoreType to set.
	 */
	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public String getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(String trustStore) {
		this.trustStore = trustStore;
	}

	public String getTrustStoreType() {
		return trustStoreType;
	}

	public void setTrustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	/**
	 * Devuelve el timeout de espera de la conexi&oacute;n.
	 * @return Timeout de espera de la conexi&oacute;n.
	 */
	public int getConnTimeout() {
		return connTimeout;
	}

	/**
	 * Define el Timeout de espera de la conexi&oacute;n.
	 * @param connTimeout Timeout de espera de la conexi&oacute;n.
	 */
	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	/**
	 * Devuelve el valor m&aacute;ximo de la respuesta, considerado en bytes.
	 * @return M&aacute;ximo de la respuesta, considerado en bytes.
	 */
	public int getResponseMaxSize() {
		return responseMaxSize;
	}

	/**
	 * Define el valor m&aacute;ximo de la respuesta, considerado en bytes.
	 * @param responseMaxSize M&aacute;ximo de la respuesta, considerado en bytes.
	 */
	public void setResponseMaxSize(int responseMaxSize) {
		this.responseMaxSize = responseMaxSize;
	}

	/**
	 * Retorna si el contenido de la respuesta recibida se trunca a su tama&ntilde;o
	 * m&aacute;ximo o se aborta su recepci&oacute;n.
	 * @return true si el contenido de la respuesta se trunca o false
	 * si se aborta al pasar el tama&ntilde;o m&aacute;ximo.
	 */
	public boolean isResponseSeTrunca() {
		return responseSeTrunca;
	}

	/**
	 * Define que el contenido de la respuesta se trunca a su tama&ntilde;o
	 * m&aacute;ximo o se aborta su recepci&oacute;n.
	 * @param responseSeTrunca true si el contenido de la respuesta se trunca o false
	 * si se aborta al pasar el tama&ntilde;o m&aacute;ximo.
	 */
	public void setResponseSeTrunca(boolean responseSeTrunca) {
		this.responseSeTrunca = responseSeTrunca;
	}

	/**
	 * Devuelve el timeout de lectura de respuesta a la conexi&oacute;n.
	 * @return Timeout de lectura de respuesta a la conexi&oacute;n.
	 */
	public int getResponseTimeout() {
		return responseTimeout;
	}

	/**
	 * Define el Timeout de lectura de respuesta a la conexi&oacute;n.
	 * @param responseTimeout Timeout de lectura de respuesta a la conexi&oacute;n.
	 */
	public void setResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	/**
	 * Devuelve el protocolo para el SSL.
	 * @return Protocolo para el SSL.
	 */
	public String getSslProtocol() {
		return sslProtocol;
	}

	/**
	 * Define el protocolo para el SSL.
	 * @param sslProtocol Protocolo para el SSL.
	 */
	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	/**
	 * Devuelve el tipo de contenido para m&eacute;todos POST.
	 * @return Tipo de contenido para m&eacute;todos POST.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Define el tipo de contenido para m&eacute;todos POST.
	 * @param contentType Tipo de contenido para m&eacute;todos POST.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Retorna el User-Agent HTTP configurado para la conexi&oacute;n.
	 * @return User-Agent configurado para la conexi&oacute;n.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Define el User-Agent HTTP a enviar en la conexi&oacute;n.
	 * @param userAgent User-Agent a utilizar en la conexi&oacute;n.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Retorna un toggle para validar el nombre del Host con
	 * el CN del certificado servidor.
	 * @return toggle para validar el nombre del Host con
	 * el CN del certificado servidor.
	 */
	public boolean isHostnameVerification() {
		return hostnameVerification;
	}

	/**
	 * Define el directorio donde están los certificados confiables en
	 * formato DER para el SSL.
	 *
	 * @param trustStoreCertsPath Directorio donde están los certificados confiables en
	 * formato DER para el SSL.
	 */
	public void setTrustStoreCertsPath(String trustStoreCertsPath) {
		this.trustStoreCertsPath = trustStoreCertsPath;
	}
	/**
	 * Define un toggle para que la validación de confianza del certificado server
	 * considere certificados existentes en la distribución default de certificados.
	 *
	 * @param trustStoreUsaDflt Toggle para que la validación de confianza del certificado server
	 * considere certificados existentes en la distribución default de certificados.
	 */
	public void setTrustStoreUsaDflt(boolean trustStoreUsaDflt) {
		this.trustStoreUsaDflt = trustStoreUsaDflt;
	}

	/**
	 * The method name must be an exact uppercase match. Any other value leaves httpMethod
	 * unchanged, which is null after close() and at first use, so later calls on it fail.
	 */
	private HttpMethodBase getHttpMethodClass()
	{
		if (getMethod().equals(HTTP_METHOD_GET)) {
			httpMethod = new GetMethod(getRelativeUrl());
		} else if (getMethod().equals(HTTP_METHOD_HEAD)) {
			httpMethod = new HeadMethod(getRelativeUrl());
		} else if (getMethod().equals(HTTP_METHOD_POST)) {
			httpMethod = new PostMethod(getRelativeUrl());
		} else if (getMethod().equals(HTTP_METHOD_PUT)) {
			httpMethod = new PutMethod(getRelativeUrl());
		} else if (getMethod().equals(HTTP_METHOD_DELETE)) {
			httpMethod = new DeleteMethod(getRelativeUrl());
		} else if (getMethod().equals(HTTP_METHOD_TRACE)) {
			httpMethod = new TraceMethod(getRelativeUrl());
		} else if (getMethod().equals(HTTP_METHOD_OPTIONS)) {
			httpMethod = new OptionsMethod(getRelativeUrl());
		}
		return httpMethod;
	}

	private void setHttpMethodParameters(HttpMethodBase httpMthd, Object oParams)
		throws UnsupportedEncodingException
	{
		int idx = 0;

		// Parameters may be a Map of String to String, or raw bytes already encoded by the caller.
		// Null and empty maps add nothing to the request.
		if (oParams == null)
		{
			// no hay parametros
			return;
		}
		else if (oParams instanceof Map)
		{
			// son parametros configurables en un map
			Map params = (Map) oParams;
			// agrego los parametros al pedido si hay
			int	len;
			if (params == null || (len = params.size()) == 0)
			{
				// es null o no tiene parametros
				return;
			}
			// Armo los parametros
			NameValuePair arrParams[] = new NameValuePair[len];
			Iterator iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String nombreParam = (String) iter.next();
				arrParams[idx] = new NameValuePair(
					nombreParam,
					(String) params.get(nombreParam));
				idx++;
			}
			// Los agrego al metodo HTTP respetando el metodo
			if (httpMthd.getName().equals(HTTP_METHOD_POST)) {
	            ((PostMethod) httpMthd).addParameters(arrParams);
			} else {
				httpMthd.setQueryString(arrParams);
			}
		}
		else
		{
			// nos llego el pedido unparseado en un array de bytes
			// Los agrego al metodo HTTP respetando el metodo
			if (httpMthd.getName().equals(HTTP_METHOD_POST)) {
	            // Los bytes van tal cual, sin pasar por un charset
	            RequestEntity rq = new ByteArrayRequestEntity((byte[]) oParams, getContentType());
	            ((PostMethod) httpMthd).setRequestEntity(rq);
			} else {
				httpMthd.setQueryString(new String((byte[]) oParams));
			}
		}
	}

	private void setProxyCredentials(int idxProxy) {
		ProxyHost ph = null;
		if (httpClient == null || getProxyList() == null)
		{
			// No tenemos proxy definido.
			return;
		}
		// idxProxy must be a valid index into the list. The chosen proxy replaces the previous one
		// in the client's host configuration.
		ph = (ProxyHost) getProxyList().get(idxProxy);
		// El proxy host determina la configuración
		httpClient.getHostConfiguration().setProxyHost(ph);
		// Proxy credentials are scoped to that proxy's host and port, so each retry registers
		// credentials for the proxy it switches to.
		if (proxyUser != null) {
			// tiene proxy user
			httpClient.getState().setProxyCredentials(
				new AuthScope(ph.getHostName(), ph.getPort()),
				new UsernamePasswordCredentials(proxyUser, proxyPassword));
		}
	}

	/**
	 * Realiza la conexi&oacute;n al URL indicado.
	 * @throws Exception si hubo alg&uacute;n problema.
	 */
	public void open() throws Exception {

		AuthSSLProtocolSocketFactory authSSLPSF = null;
		Protocol authhttps = null;
		URL target = null;

		// The URL is checked before any client state changes, so a missing URL leaves an existing
		// client untouched.
		if (getUrl() == null) {
			throw new NetException("URL no configurada");
		}

		// Configuro y me conecto (Creo el módulo si no lo hay)
		if (httpClient == null) {
			// The HttpClient is reused across open() calls. Timeouts, proxy and host settings are
			// applied again on every open(), and earlier credentials stay in its state.
			httpClient = new HttpClient();
		}

		// Le configuro el timeout de conexión
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connTimeout);

		// Le configuro el timeout de la lectura de la respuesta
		httpClient.getParams().setSoTimeout(responseTimeout);

		// Configuro el USER AGENT si lo hay
		if (userAgent != null) {
			httpClient.getParams().setParameter("http.useragent", userAgent);
		}

		// Configuro el proxy host
		// Utilizo la primera configuración
		setProxyCredentials(0);

		// Si se está usando el esquema HTTPS, entonces valida si se debe configurar
		// todos los elementos SSL (keystore, trustore, certificados)
		target = new URL(getUrl());
		targetHost = target.getHost();
		// The custom SSL socket factory is installed only for https URLs, and only when some SSL
		// option is active. Because trustStoreUsaDflt and hostnameVerification both default to
		// true, default settings always take this branch for https.
		if (target.getProtocol().toLowerCase().equals(PROTOCOLO_HTTPS)
			 && (keyStore != null
			 	|| trustStore != null
			 	|| trustStoreCertsPath != null
			 	|| trustStoreUsaDflt
			 	|| isHostnameVerification())) {
				
			authSSLPSF = new AuthSSLProtocolSocketFactory(
				keyStore != null? new URL("file:" + keyStore) : null,
				keyStorePassword,
				keyStoreType,
				trustStoreUsaDflt,
				trustStore != null ? new URL("file:" + trustStore) : null,
				trustStorePassword,
				trustStoreType,
				trustStoreCertsPath);
			authSSLPSF.setHostnameVerification(isHostnameVerification());
			authSSLPSF.setSslProtocol(getSslProtocol());
			// 443 is only the default port of this Protocol object. The port is passed explicitly
			// to setHost, and URL.getPort() returns -1 when the URL has none, which lets the
			// protocol default apply.
			authhttps = new Protocol(PROTOCOLO_HTTPS, authSSLPSF, 443);
			// URL relativa a partir del host
			targetRelativeUrl = target.getFile();
			httpClient.getHostConfiguration().setHost(targetHost, target.getPort(), authhttps);
		} else {
			// Sin el esquema HTTPS el pedido usa la URL completa
			targetRelativeUrl = null;
		}
		// hace usuario y contraseña obligado para acceder (HTTP o HTTPS)
		if (credentialUser != null) {
			httpClient.getState().setCredentials(
                new AuthScope(targetHost, target.getPort()),
                new UsernamePasswordCredentials(credentialUser, credentialPassword)
            );
		}

		// Genero el método de acceso según el método configurado
		httpMethod = getHttpMethodClass();
	}

	/**
	 * Cierra la conexión seteando en null los objetos HTTP.
	 */
	public void close() {
		// Cierro la conexion
		if (httpMethod != null) {
			// Abandono la conexion y libero recursos que ocupen
			httpMethod.abort();
			httpMethod.releaseConnection();
			httpMethod = null;
		}
	}

	private void write(Object params) throws Exception {
		int idxProxy = 0;
		boolean seReintenta = false;

		// verifico que se haya ejecutado open()...
		if (httpClient == null) {
			// write() requires open() to have created the client first.
			throw new NetException("Falta hacer el open(), objeto httpClient no inicializado.");
		}
		// Each attempt builds a new method object, because an executed HttpMethodBase carries
		// state from the last try. The proxy chosen by setProxyCredentials persists in the
		// client's host configuration across attempts.
		do {
			seReintenta = false;
			try {
				// creo el metodo HTTP en "blanco"
				httpMethod = getHttpMethodClass();
				// le cargo los parametros al metodo
				setHttpMethodParameters(httpMethod, params);
				// realizo la conexion
				int httpStatus = httpClient.executeMethod(httpMethod);
				// verifico que salio bien
				if (httpStatus != HttpStatus.SC_OK) {
					throw new NetException("No se pudo obtener la URL " + getUrl() +
						". HTTP Status =" + httpMethod.getStatusLine());
				}
				// Listo los request header enviados
				Header[] hdr = httpMethod.getRequestHeaders();
				if (log.isDebugEnabled()) {
					log.debug("Headers enviados:");
					for (int i=0; hdr != null && i < hdr.length; i++) {
						log.debug(hdr[i]);
					}
				}
			}
			catch (HttpException e) {
				log.error("Error de protocolo: " + e.getMessage(), e);
				throw new NetException("Error de protocolo: " + e.getMessage(), e);
			}
			catch (IOException e) {
				// Only a ConnectException counts as a possibly dead proxy and moves on to the next
				// entry in the proxy list. Any other IOException, or running out of proxies, ends
				// the loop with a NetException.
				if (e instanceof ConnectException) {
					// Si es error de conexion, puede ser que el server de proxy
					// no esté arriba. En ese caso se intenta la conexion con los
					// proxies alternativos si los hay
					seReintenta = (getProxyList() != null ? ++idxProxy < getProxyList().size() : false);
					if (seReintenta) {
						// Agrego otras credenciales y peticiono de nuevo
						setProxyCredentials(idxProxy);
						log.error("Error de conexi\u00f3n: " + e.getMessage() +
							". Intentamos con el proxy nro. " + (idxProxy+1));
					}
				}
				if (!seReintenta) {
					// Se manda al exception los mensajes para que puedan ser logueados
					log.error("Error de comuncaciones: " + e.getMessage(), e);
					throw new NetException("Error de comuncaciones: " + e.getMessage(), e);
				}
			}
		} while (seReintenta);
	}

	/**
	 * Env&iacute;a el pedido al servidor configurado.
	 * @param aOutputBuf Pedido a enviar.
	 * @throws Exception si hubo algún problema.
	 */
	public void write(byte[] aOutputBuf) throws Exception {
		write((Object) aOutputBuf);
	}

	private Object readResponse(int responseMaxLen, boolean returnAsStream) throws Exception {
		Object resp = null;
		// isRequestSent is true only after write() has executed the method. Reading before
		// writing, or after close() has set httpMethod to null, throws the "open()" NetException.
		if (httpMethod != null && httpMethod.isRequestSent()) {
			try {
				// verifico que salio bien...
				if (httpMethod.getStatusCode() != HttpStatus.SC_OK) {
					throw new NetException("No se pudo obtener la URL " + getUrl() +
						". HTTP Status =" + httpMethod.getStatusLine());
				}
				// Listo los response header recibidos
				Header[] hdr = httpMethod.getResponseHeaders();
				if (log.isDebugEnabled()) {
					log.debug("Headers recibidos:");
					for (int i=0; hdr != null && i < hdr.length; i++) {
						log.debug(hdr[i]);
					}
				}
				// leo el resultado de la respuesta
				if (returnAsStream) {
					resp = httpMethod.getResponseBodyAsStream();
				} else {
					// A responseMaxLen of zero or less means the whole body is read with no limit.
					// A positive value either truncates (responseSeTrunca) or lets httpclient fail
					// when the body is larger than the limit.
					if (responseMaxLen > 0) {
						if (responseSeTrunca) {
							// Lee solo hasta "maxSize" y trunca la respuesta a ese tamaño
							resp = getResponseBodyAsTruncatedString(responseMaxLen);
						} else {
							// Lee solo hasta "maxSize" y cancela la respuesta si es mayor
							resp = httpMethod.getResponseBodyAsString(responseMaxLen);
						}
					} else {
						// Lee todo
						resp = httpMethod.getResponseBodyAsString();
					}
				}
			}
			catch (HttpException e) {
				log.error("Error de protocolo: " + e.getMessage(), e);
				throw new NetException("Error de protocolo: " + e.getMessage(), e);
			}
			catch (IOException e) {
				log.error("Error de comuncaciones: " + e.getMessage(), e);
				throw new NetException("Error de comuncaciones: " + e.getMessage(), e);
			}
		} else {
			throw new NetException("Falta hacer el open(), objeto httpMethod no inicializado.");
		}
		return resp;
	}

	private String readResponseAsString(int responseMaxLen) throws Exception {
		String resp = null;
		try {
			resp = (String) readResponse(responseMaxLen, false);
		}
		finally {
			// asi cierra la conexion y libero
			httpMethod.releaseConnection();
		}
		return resp;
	}

	private InputStream readResponseAsStream() throws Exception {
		InputStream is = null;
		try {
			is = (InputStream) readResponse(0, true);
			// The stream is accepted only when commons-httpclient wraps it in
			// AutoCloseInputStream, which releases the connection once the body is consumed or
			// closed. Any other stream is closed and null is returned, so the finally block
			// releases the connection right away.
			if (is.getClass().getName().equals(
					"org.apache.commons.httpclient.AutoCloseInputStream")) {
				// NOP: Ok
			} else {
				log.error("No dejamos usar este metodo porque no devuelve "+
					"una instancia de 'AutoCloseInputStream' y corremos "+
					"el riesgo de que la aplicaci\u00f3n no cierre el is y "+
					"deje conexiones abiertas...");
				is.close();
				is = null;
			}
		}
		finally {
			// The connection is released only when no stream goes back to the caller. A stream
			// that is returned keeps the connection open until the caller reads it to the end or
			// closes it.
			if (is == null) {
				// Se cierra la conexion y se liberan recursos
				httpMethod.releaseConnection();
			}
		}
		return is;
	}

	/**
	 * Lee la respuesta del pedido enviado.
	 * Method that must be implemented according to protocol.
	 * @return byte[] con la respuesta leida.
	 * @throws Exception si hubo algun problema.
	 */
	public byte[] read() throws Exception {
		// A null result from truncated reading would cause a NullPointerException here. getBytes
		// uses the platform default charset, whatever charset was used to decode the response.
		return readResponseAsString(responseMaxSize).getBytes();
	}

	/**
	 * Indica si debe desconectar la sesi&oacute;n luego de
	 * realizar la transacci&oacute;n.
	 * Method that tells the proto if it should disconnect or not
	 * after a read/write operation.
	 * @return true si debe desconectar, false en caso contrario.
	 */
	public boolean getDisconnect() {
		// This always returns true, so this protocol asks for a disconnect after every
		// transaction.
		return true;
	}

	/**
	 * Env&iacute;a el pedido de una transacci&oacute;n y espera la respuesta.
	 * Metodo que ejecuta toda la transaccion: write y read.
	 * @param aOutputBuf Pedido a enviar.
	 * @return byte array de respuesta de la transacci&oacute;n.
	 * @throws NetException en caso de producirse alg&uacute;n error al
	 * ejecutar la transacci&oacute;n.
	 */
	public byte[] sendTrx(byte[] aOutputBuf) throws NetException {
		try {
			write(aOutputBuf);
			return read();
		}
		catch(Exception e) {
			// Every failure, NetException included, is wrapped in a new NetException.
			throw new NetException(e);
		}
	}

    /**
     * Reads at most truncLen bytes of the body and returns them decoded with the response charset.
     * If the server declares a shorter Content-Length, only that many bytes are read. With
     * truncLen 4096 and Content-Length 100, the buffer holds 100 bytes; with no Content-Length
     * (-1), the buffer holds 4096. The result is null when there is no method, and also when the
     * body stream is null, because the byte array is never built.
     */
    private String getResponseBodyAsTruncatedString(int truncLen) throws IOException {
    	if (httpMethod == null) return null;
        byte[] response = null;
        int contentLength = 0;
        int bytesRead = 0;
        InputStream instream = httpMethod.getResponseBodyAsStream();
        if (instream != null) {
        	// The long content length is cast to int, so -1 keeps its meaning of "length not
        	// declared".
        	contentLength = (int) httpMethod.getResponseContentLength();
        	// El largo de lectura es por default el truncLen
        	int responseLen = truncLen;
        	// Si se informa el largo de la respuesta y es menor, se usa ese
        	if (contentLength != -1 && contentLength < truncLen) {
        		responseLen = contentLength;
        	}
            response = new byte[responseLen];
            while (true) {
                // The read is offset by bytesRead so each partial read fills the rest of the
                // buffer. The loop runs until the buffer is full or the stream ends.
                int len = instream.read(response, bytesRead, responseLen - bytesRead);
                if (len != -1) {
                	bytesRead += len;
                	if (bytesRead < responseLen) {
	                    // Sigo leyendo hasta completar el buffer
	                    continue;
                	}
                }
                // With a full buffer, one more byte is read to tell an exact-length body from a
                // longer one. Only the longer case aborts the method and logs the truncation
                // warning.
                if (bytesRead == responseLen) {
                	if (instream.read() == -1) {
                		// termino de truncar
                		break;
                	} else {
                		// hay más información pero ya se excedió el largo máximo
                		// no lee más
                		httpMethod.abort();
                		log.warn("Respuesta truncada en " + responseLen + " bytes.");
                		break;
                	}
                }
                else {
                    // termino de truncar
                    break;
                }
            }
        }

        // Only the bytes read are decoded, with the charset from the response Content-Type, so the
        // truncated byte count may end in the middle of a multibyte character.
        return EncodingUtil.getString(response, 0, bytesRead, httpMethod.getResponseCharSet());
    }

	/**
	 * Ejecuta un request y lo lee una vez. Realiza la
	 * conexi&oacute;n, utiliza el m&eacute;todo HTTP configurado y luego <b>CIERRA</b> la
	 * conexi&oacute;n autom&aacute;ticamente (no debe usarse close() despu&eacute;s).
	 * Si se invoca este m&eacute;todo el resultado (al leer) va a venir
	 * en memoria como string.
	 * @param params Par&aacute;metros a usar en el pedido.
	 * @param responseMaxLen cantidad máxima de bytes a recibir.
	 * @return Respuesta al pedido.
	 * @throws Exception si hubo alg&uacute;n problema.
	 */
	public String execute(java.util.Map params, int responseMaxLen) throws Exception {
		String resp = null;

		// open, write, read and close run in this order; close() also runs when write or read
		// throws.
		open();
		try {
			write(params); // Escribo y envio el contenido
			resp = readResponseAsString(responseMaxLen);
		} finally {
			close();	// finalizo la session
		}

		return resp;
	}

	/**
	 * Ejecuta un request y lo lee una vez. Realiza la
	 * conexi&oacute;n, utiliza el m&eacute;todo HTTP configurado y luego <b>CIERRA</b> la
	 * conexi&oacute;n autom&aacute;ticamente (no debe usarse close() despu&eacute;s).
	 * Si se invoca este m&eacute;todo el resultado (al leer) va a venir
	 * en memoria como string.
	 * @param params Par&aacute;metros a usar en el pedido.
	 * @return Respuesta al pedido.
	 * @throws Exception si hubo alg&uacute;n problema.
	 */
	public String execute(java.util.Map params) throws Exception {
		return execute(params, responseMaxSize);
	}

	/**
	 * M&eacute;todo para ejecutar un request y leerlo
	 * una vez. Si se invoca este m&eacute;todo el resultado (al leer)
	 * va a venir en un InputStream.
	 * @param params Par&aacute;metros a usar en el pedido.
	 * @return InputStream con la respuesta al pedido.
	 * @throws Exception si hubo alg&uacute;n problema.
	 */
	public InputStream executeAndGetStream(java.util.Map params) throws Exception {
		InputStream resp = null;

		open();
		write(params); // Escribo y envio el contenido
		// The connection stays open for the caller, who must consume or close the returned stream
		// to release it.
		resp = readResponseAsStream();
		// no se cierra la sesion!!

		return resp;
	}

}
