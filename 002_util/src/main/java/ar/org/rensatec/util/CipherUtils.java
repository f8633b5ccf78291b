package ar.org.rensatec.util;

import iaik.security.provider.IAIK;

import java.io.FileInputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Metodos de utilidad para encriptar/desencriptar / crear objetos Cipher /
 * SecretKey.
 */
public class CipherUtils {

	private static Log log = LogFactory.getLog(CipherUtils.class);

	/**
	 * Nombre del proveedor de criptografia IAIK.
	 */
	public static final String IAIK_SECURITY_PROVIDER = "IAIK";

	/**
	 * Prefijo de las variables cipher.provider.<algoritmo>
	 */
	public static final String PROP_VERB_CIPHER_PROVIDER = "cipher.provider.";
	/**
	 * Prefijo de las variables cipher.secretKey.<algoritmo>
	 */
	public static final String PROP_VERB_CIPHER_SECKEY = "cipher.secretKey.";
	/**
	 * Prefijo de las variables cipher.transformation.<transformacion>.xxxx
	 */
	public static final String PROP_VERB_CIPHER_TRANSFO = "cipher.transformation.";
	/**
	 * Nombre de la variable que indica el archivo de parametros de encripcion
	 */
	public static final String PROP_VERB_CIPHER_PARAMSFILE = "cipher.parametersFile";
	/**
	 * Separador de la lista
	 */
	public static final String LISTSEP = ";";

	/**
	 * Indica si ya se invoco al metodo {@link #addSecurityProvider()}
	 */
	private static boolean bSecurityProviderInicializado = false;

	/**
	 * Registers IAIK as a security provider once per class load. The flag is set before
	 * registering, so any later call returns at once, even if the first registration threw.
	 */
	public static void addSecurityProvider() {

		Provider[] arrProv = null;

		if (!bSecurityProviderInicializado) {

			bSecurityProviderInicializado = true;

			// add IAIK as Security Provider
			String sVM = System.getProperty("java.vm.version", "");
			// Picks the JDK 1.4 registration path by the prefix of "java.vm.version". A missing
			// property reads as "" and takes the general branch.
			if (sVM.startsWith("1.4")) {

				log.warn("Se trata del JDK 1.4 + IAIK");
				IAIK.addAsJDK14Provider(true);

			} else {
				log
						.warn("Se trata del JDK " + System.getProperty(
								"java.vm.version") + " IAIK");
				IAIK.addAsProvider(true);

			}

			// Lists the installed providers in their order only when debug logging is on.
			arrProv = Security.getProviders();
			if (arrProv != null && log.isDebugEnabled()) {
				for (int i = 0; i < arrProv.length; i++) {
					log.debug("Proveedor nro." + i + ": "
							+ arrProv[i].getName());
				}
			}

		} // if !bSecurityProviderInicializado
	}

	/**
	 * 
	 * @param arrProviders
	 *            Lista de Proveedores
	 * @param arrAlgorithms
	 *            Lista de algortimos aceptados
	 * @return String con el volcado de ambas listas.
	 *         <p>
	 *         Cada registro lo compacta en el mismo String.
	 */
	public static String dumpCipherConfig(Provider[] arrProviders,
			Object[] arrAlgorithms) {
		String dump = "";

		// Output has providers first, then the accepted algorithms, each block produced by
		// DumpUtils.dumpArray.
		dump = dump
				+ DumpUtils.dumpArray("Proveedores de Seguridad",
						"Proveedor", arrProviders);

		dump = dump
				+ DumpUtils.dumpArray("Algoritmos de Cipher", "Algoritmo",
						arrAlgorithms);

		return dump;
	}

	/**
	 * Dumps every installed provider and every algorithm registered for the "Cipher" service.
	 */
	public static String dumpCipherConfig() {

		return dumpCipherConfig(Security.getProviders(), Security
				.getAlgorithms("Cipher").toArray());
	}

	/**
	 * Returns the text before the first '/', so "DES/CBC/PKCS5Padding" gives "DES". With no '/' or
	 * a leading '/', the whole string is returned. A null transformation throws
	 * NullPointerException.
	 */
	public static String getAlgorithm(String transformation) {

		String algorithm = null;

		int idx = transformation.indexOf('/');

		if (idx > 0) {
			algorithm = transformation.substring(0, idx);
		} else {
			algorithm = transformation;
		}

		return algorithm;

	}

	/**
	 * Reads "cipher.provider." plus the algorithm. Null means no provider is configured, and
	 * getCipher then uses the default JCA lookup.
	 */
	public static String getProvider(Properties props, String algorithm) {

		return props.getProperty(PROP_VERB_CIPHER_PROVIDER + algorithm);

	}

	/**
	 * Reads "cipher.secretKey." plus the algorithm and decodes it with
	 * HexString.fromHexStringCon2Ptos. Returns null when the property is absent, which makes
	 * encriptar return null.
	 */
	public static SecretKey getSecretKey(Properties props, String algorithm) {

		String secretKeyString = null;
		SecretKey secKey = null;

		// Obtiene la secret key como String
		secretKeyString = props.getProperty(PROP_VERB_CIPHER_SECKEY + algorithm);

		if (secretKeyString != null) {

			// ..y la convierte a bytes
			secKey = new SecretKeySpec(HexString
					.fromHexStringCon2Ptos(secretKeyString), algorithm);

		}

		return secKey;

	}

	/**
	 * A null provider uses the default JCA provider search. IAIK is registered lazily, only when
	 * it is named explicitly. Unknown providers or transformations throw from Cipher.getInstance.
	 */
	public static Cipher getCipher(String transformation, String provider)
			throws Exception {

		Cipher cipher = null;

		if (provider != null) {

			if (provider.equals(IAIK_SECURITY_PROVIDER)) {
				addSecurityProvider();
			}

			cipher = Cipher.getInstance(transformation, provider);
		} else {
			cipher = Cipher.getInstance(transformation);
		}

		return cipher;

	}

	/**
	 * Prepara las propieades a utilizar para encriptar que son cargadas desde
	 * el archivo indicado en syscfgProps verbo cipher.parametersFile
	 * <p>
	 * Si existe el verbo en syscfgProps se usara una copia de syscfgProps con
	 * las propiedades del archivo indicado, sino se van a usar las del objeto
	 * en curso.
	 * <p>
	 * 
	 * @param syscfgProps
	 * @return Devuelve un objeto Properties que contendra las propiedades para
	 *         encriptar.
	 * 
	 * @throws Exception
	 * 
	 */
	public static Properties getPropertiesEncripcion(Properties syscfgProps)
			throws Exception {

		// When cipher.parametersFile is set, the file is loaded into a clone. File entries
		// override same-named keys without changing the caller's object. Otherwise the caller's
		// own object is returned.
		Properties properties = null;

		// Carga las propiedades de generales o especificas, segun lo que
		// indique el archivo
		String paramsFile = syscfgProps
				.getProperty(PROP_VERB_CIPHER_PARAMSFILE);

		if (paramsFile != null) {
			properties = (Properties) syscfgProps.clone();
			try (FileInputStream in = new FileInputStream(paramsFile)) { properties.load(in); }
		} else {
			properties = syscfgProps;
		}

		return properties;
	}

	/**
	 * The provider may be null; any other null argument is logged and yields null. The plaintext
	 * is turned into bytes with the platform default charset, and the result is hex via
	 * toHexStringCon2Ptos. desencriptar must run with the same charset. In a chaining mode (any
	 * mode but ECB) the generated IV goes before the cipher text.
	 */
	public static String encriptar(String provider, String transformation,
			SecretKey secKey, String bufferPlano) throws Exception {

		Cipher cipher = null;
		String bufferEncriptado = null;

		if ((transformation != null && secKey != null && bufferPlano != null)) {

			cipher = getCipher(transformation, provider);
			log.debug("Provider para encriptar = " + cipher.getProvider());

			cipher.init(Cipher.ENCRYPT_MODE, secKey);
			byte[] encriptado = cipher.doFinal(bufferPlano.getBytes());
			// En los modos con encadenamiento el IV generado va delante del texto cifrado
			byte[] iv = cipher.getIV();
			if (iv != null) {
				byte[] conIv = new byte[iv.length + encriptado.length];
				System.arraycopy(iv, 0, conIv, 0, iv.length);
				System.arraycopy(encriptado, 0, conIv, iv.length, encriptado.length);
				encriptado = conIv;
			}
			bufferEncriptado = HexString.toHexStringCon2Ptos(encriptado);

		} else {
			log.error("Alguno de los par\u00e1metros obligatorios es nulo");
			return null;
		}

		return bufferEncriptado;

	}

	/**
	 * Metodo principal de encriptacion de un buffer usando un objeto Properties
	 * que indica los parametros a ser usados
	 * <p>
	 * 
	 * @param props
	 *            Objeto Properties con las propiedades requeridas
	 *            <ul>
	 *            <li>cipher.provider.<algoritmo> = proveedor </li>
	 *            <li>cipher.secretKey.<algoritmo> = SecretKey en formato
	 *            HexString </li>
	 *            </ul>
	 * @param transformation
	 *            string con el algoritmo de transformacion a ser usado, debe
	 *            cumplir con el formato de combinacion de algoritmo/modo/padding
	 *            ('/modo/padding' son opcionales para la mayoria de los algoritmos)
	 * @param bufferPlano
	 *            string con texto plano a encriptar
	 * @return
	 * @throws Exception
	 */
	public static String encriptar(Properties props, String transformation,
			String bufferPlano) throws Exception {

		String provider = null;
		SecretKey secKey = null;
		// The key and provider are looked up by the algorithm part only. "DES/ECB/PKCS5Padding"
		// and "DES" therefore share the same cipher.secretKey.DES entry.
		String algorithm = getAlgorithm(transformation);

		provider = getProvider(props, algorithm);
		secKey = getSecretKey(props, algorithm);

		return encriptar(provider, transformation, secKey, bufferPlano);

	}

	/**
	 * Encripta las propiedades especificadas por medio de los parametros
	 * indicados a traves del objeto cipherParams. Devuelve las propiedades
	 * encriptadas en un objeto nuevo.
	 * <p>
	 * Si se indica <i>true</i> en <i>modificaProps</i> las propiedades
	 * encriptadas se reemplazan en el objeto properties, borrando las
	 * originales.<br>
	 * En este caso los nuevos nombres de las propiedades encriptadas se
	 * modifican utilizando los verbos de encripcion para que luego se pueda
	 * desencriptar sin necesidad de conocer por adelantado cuales son las
	 * propiades encriptadas.
	 * <p>
	 * *
	 * <p>
	 * El mecanismo para indicar las propiedades a encriptar, y el algoritmo de
	 * transformacion a utilizar, es a traves de los parametros
	 * <i>propsEnumeration</i> y <i>transformation</i>, siendo, para cada
	 * elemento en <i>propsEnumeration</i>, el correspondiente nombre de la
	 * propiedad en <i>properties</i> a encriptar.
	 * 
	 * @param cipherParams
	 *            Properties que indica los nombres de las propiedades de
	 *            encripcion.
	 *            <p>
	 *            Si es <i>null</i> se usaran las propiedades en <i>props</i>.
	 * @param props
	 *            Properties con las propiedades a encriptar, con las
	 *            propiedades de encripcion y con las propiedades de
	 *            desencripcion.
	 * @param propsEnumeration
	 *            del tipo Enumeration de String que indica los nombres de las
	 *            propiedades en props a encriptar.
	 * @param modificaProps
	 *            Si es <i>true</i> se reemplazan las propiedades originales en
	 *            props.
	 *            <p>
	 *            Las propiedades nuevas se agregan a props.
	 * @param transformation
	 *            Algoritmo de transformacion a utilizar
	 * @return Devuelve un objeto Properties con las propiedades encriptadas.
	 *         Sus claves tienen el nombre de prop con los verbos de encripcion.
	 *         <p>
	 * @throws Exception
	 */
	public static Properties encriptarProperties(Properties cipherParams,
			Properties props, Enumeration propsEnumeration,
			boolean modificaProps, String transformation) throws Exception {

		// Encryption settings come from cipherParams, or from props when it is null, possibly
		// merged with the parameters file.
		Properties properties = null;
		Properties propsNuevas = null;

		// Carga las propiedades de generales o especificas, segun lo que
		// indique el archivo
		properties = getPropertiesEncripcion((cipherParams != null ? cipherParams
				: props));

		propsNuevas = new Properties();

		// Names are trimmed. Names with no value in props are skipped silently, and failed
		// encryptions are only logged.
		while (propsEnumeration.hasMoreElements()) {

			String nombreProp = (String) propsEnumeration.nextElement();
			nombreProp = nombreProp.trim();

			String valorPlano = props.getProperty(nombreProp);

			if (valorPlano != null) {

				// Encripta con el algoritmo indicado en transformation
				String valorEncriptado = encriptar(properties, transformation,
						valorPlano);

				if (valorEncriptado != null) {

					// Indica el nombre de la propiedad encriptada con algunos
					// verbos especiales
					propsNuevas.setProperty(PROP_VERB_CIPHER_TRANSFO
							+ transformation + "." + nombreProp,
							valorEncriptado);

					// Borra los valores encriptados
					if (modificaProps) {
						props.remove(nombreProp); // remueve variable en
													// props
					}

				} else {
					log
							.error("No se pudo encriptar el valor de la propiedad = "
									+ nombreProp);
				}

			} // if valorPlano != null

		} // while

		// Agrega las propiedades encriptadas si se indica modificar las
		// originales
		if (modificaProps) {
			// The encrypted entries are added only after the loop, so the originals are removed
			// one by one and the new names appear together.
			props.putAll(propsNuevas); // agrega las encriptadas
		}

		return propsNuevas;
	}

	/**
	 * Encripta las propiedades especificadas por medio de los parametros
	 * indicados a traves del objeto cipherParams. Devuelve las propiedades
	 * encriptada en un objeto nuevo.
	 * <p>
	 * Si el flag modificaProps es true las propiedades encriptadas se
	 * reemplazan en el objeto properties, borrando las originales.<br>
	 * En este caso los nuevos nombres de las propiedades encriptadas se
	 * modifican utilizando los verbos de encripcion para que luego se pueda
	 * desencriptar sin necesidad de conocer por adelantado cuales son las
	 * propiades encriptadas.
	 * <p>
	 * *
	 * <p>
	 * El mecanismo para indicar las propiedades a encriptar, y el algoritmo de
	 * transformacion a utilizar, es a traves de los parametros
	 * <i>propsList</i> y <i>transformation</i>, siendo, para cada
	 * elemento en <i>propsList</i>, el correspondiente nombre de la
	 * prpopiedad en <i>properties</i> a encriptar.
	 * <p>
	 * 
	 * @param cipherParams
	 *            Properties que indica los nombres de las propiedades de
	 *            encripcion.
	 *            <p>
	 *            Si es <i>null</i> se usaran las propiedades en <i>props</i>.
	 * @param props
	 *            Properties con las propiedades a encriptar, con las
	 *            propiedades de encripcion y con las propiedades de
	 *            desencripcion.
	 * @param propsList
	 *            Lista de nombres separados por ';' que indica las propiedades
	 *            en props a encriptar.
	 * @param modificaProps
	 *            Si es <i>true</i> se reemplaza las propiedades originales en
	 *            props.
	 *            <p>
	 *            Las propiedades nuevas, aunque con otros nombres, se agregan a
	 *            props.
	 * @param transformation
	 *            Algoritmo de transformacion a utilizar
	 * @return Devuelve un objeto Properties con las propiedades encriptadas.
	 *         Sus claves tienen el nombre de prop. con los verbos de encripcion.
	 *         <p>
	 * @throws Exception
	 */
	public static Properties encriptarProperties(Properties cipherParams,
			Properties props, String propsList, boolean modificaProps,
			String transformation) throws Exception {

		// StringTokenizer skips empty tokens, so "a;;b" yields only "a" and "b".
		StringTokenizer st = null;

		st = new StringTokenizer(propsList, LISTSEP);

		return encriptarProperties(cipherParams, props, st, modificaProps,
				transformation);

	}

	/**
	 * 
	 * @param provider
	 *            nombre del proveedor
	 * @param transformation
	 *            string con el algoritmo de transformacion
	 * @param secKey
	 *            secretKey a utilizar
	 * @param bufferEncriptado
	 *            string con el texto encriptado en formato HexString
	 * @return
	 * @throws Exception
	 */
	public static String desencriptar(String provider, String transformation,
			SecretKey secKey, String bufferEncriptado) throws Exception {

		// There are no null checks here; a null key or buffer fails inside the Cipher calls. The
		// bytes are decoded with the platform default charset, which must match the one used to
		// encrypt.
		Cipher cipher = null;
		String bufferDesencriptado = null;

		cipher = getCipher(transformation, provider);

		log.debug("Provider para desencriptar = " + cipher.getProvider());
		byte[] encriptado = HexString.fromHexStringCon2Ptos(bufferEncriptado);
		String[] partes = transformation.split("/");
		if (partes.length > 1 && !partes[1].equalsIgnoreCase("ECB")) {
			// El IV va delante del texto cifrado (ver encriptar)
			int largoIv = cipher.getBlockSize();
			cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(encriptado, 0, largoIv));
			encriptado = Arrays.copyOfRange(encriptado, largoIv, encriptado.length);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, secKey);
		}

		bufferDesencriptado = new String(cipher.doFinal(encriptado));

		return bufferDesencriptado;
	}

	/**
	 * 
	 * 
	 * @param props
	 *            Objeto Properties con las propiedades requeridas
	 *            <ul>
	 *            <li>cipher.provider. = proveedor </li>
	 *            <li>cipher.secretKey. = secret key en formato HexString </li>
	 *            </ul>
	 * @param transformation
	 *            string con el algoritmo de transformacion a ser usado, debe
	 *            cumplir con el formato de combinacion de algoritmo/modo/padding
	 *            ('/modo/padding' son opcionales para la mayoria de los algoritmos)
	 * @param bufferEncriptado
	 *            string con el texto encriptado en formato HexString
	 * @return
	 * @throws Exception
	 */
	public static String desencriptar(Properties props, String transformation,
			String bufferEncriptado) throws Exception {

		String provider = null;
		SecretKey secKey = null;
		// Same lookup as the encriptar overload: provider and key are chosen by the algorithm part
		// of the transformation.
		String algorithm = getAlgorithm(transformation);

		provider = getProvider(props, algorithm);
		secKey = getSecretKey(props, algorithm);

		return desencriptar(provider, transformation, secKey, bufferEncriptado);

	}

	/**
	 * Desencripta las propiedades indicadas por los verbos de desencripcion,
	 * usando las propiedades de encripcion.
	 * <p>
	 * 
	 * @param syscfgProps
	 *            Objeto Properties con las propiedades requeridas
	 *            <ul>
	 *            <li>cipher.provider. = proveedor </li>
	 *            <li>cipher.secretKey. = secret key en formato HexString </li>
	 *            </ul>
	 * @param props
	 *            Properties con las propiedades a desencriptar y con las
	 *            propiedades de desencripcion
	 * @return Devuelve un objeto Properties con las propiedades desencriptadas,
	 *         o <i>null</i> si no hay ninguna.
	 *         <p>
	 *         Las propiedades desencriptadas se agregan a props con su nombre
	 *         original, reemplazando las que existan con ese nombre.
	 * @throws Exception
	 */
	public static Properties desencriptarProperties(Properties syscfgProps,
			Properties props) throws Exception {

		// Returns null when props has no key with the cipher.transformation. prefix. A decryption
		// failure throws before anything is written to props.
		Properties properties = null;
		Properties propsDesencriptadas = null;

		// Carga las propiedades de generales o especificas, segun lo que
		// indique el objeto syscfgProps
		properties = getPropertiesEncripcion(syscfgProps);

		// Obtiene variables encriptadas
		Enumeration enumeration = props.keys();

		while (enumeration.hasMoreElements()) {

			String verbo = (String) enumeration.nextElement();

			if (verbo.startsWith(PROP_VERB_CIPHER_TRANSFO)) {

				// parsing de la propiedad
				int offset = PROP_VERB_CIPHER_TRANSFO.length();
				// "cipher.transformation.DES.db.pass" gives offset 22, transfo "DES" and name
				// "db.pass". A key with no '.' after the prefix makes idx -1 and the second
				// substring throws.
				int idx = verbo.indexOf('.', offset);

				String verboNuevo = verbo.substring(idx + 1);
				String transfo = verbo.substring(offset, idx);

				String valorDesencriptado = desencriptar(properties, transfo,
						props.getProperty(verbo));

				if (propsDesencriptadas == null) {
					propsDesencriptadas = new Properties();
				}

				// Guarda el valor bajo el nombre nuevo (sin verbo)
				propsDesencriptadas.setProperty(verboNuevo, valorDesencriptado);

			} // if verbo..

		}

		// Agrega las propiedades desencriptadas
		if (propsDesencriptadas != null) {
			// Added only after the enumeration over props.keys() finishes. Decrypted values
			// overwrite any same-named plain entries, and the encrypted entries stay in props.
			props.putAll(propsDesencriptadas);
		}

		return propsDesencriptadas;

	}

	

	/**
	 * Desencripta las propiedades indicadas por los verbos de desencripcion,
	 * usando las propiedades de encripcion.
	 * <p>
	 * 
	 * @param props
	 *            Properties con las propiedades a desencriptar, con las
	 *            propiedades de encripcion y con las propiedades de
	 *            desencripcion
	 * @return Devuelve un objeto Properties con las propiedades desencriptadas,
	 *         o <i>null</i> si no hay ninguna.
	 *         <p>
	 *         Las propiedades desencriptadas se agregan a props con su nombre
	 *         original, reemplazando las que existan con ese nombre.
	 * @throws Exception
	 */
	public static Properties desencriptarProperties(Properties props)
			throws Exception {

		// Uses the same object both as the source of cipher settings and as the set of properties
		// to decrypt.
		return desencriptarProperties(props, props);

	}

}//CipherUtils
