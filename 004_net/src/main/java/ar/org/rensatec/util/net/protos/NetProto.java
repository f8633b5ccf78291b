package ar.org.rensatec.util.net.protos;

import java.util.Properties;

/**
 * Protocolo base para todas las implementaciones.
 * 
 */
public abstract class NetProto {

	/**
	 * Nombre del protocolo
	 */
	protected String alias = null;

	/**
	 * Prefijo que será concatenado con el nombre de cada parámetro de configuración (Property) para obtener su valor
	 * correspondiente
	 */
	protected String cfgPrefix = null;

	/**
	 * Propiedades de configuración para el protocolo
	 */
	protected Properties props = null;

	/**
	 * Crea un nuevo protocolo con la configuración especificada a través del parámetro props
	 * 
	 * @param props
	 *            Properties conteniendo la configuración necesaria. props no puede ser nulo
	 * 
	 * @param cfgPrefix
	 *            prefijo concatenado con el nombre del parámetro de configuración (Property) para obtener su
	 *            correspondiente valor
	 * 
	 * @exception Exception
	 */
	public NetProto(String alias, Properties props, String cfgPrefix) throws Exception {
		super();

		this.alias = alias;
		this.props = props;
		this.cfgPrefix = cfgPrefix;
	}

	/**
	 * Cierra o libera recursos.
	 */
	public abstract void close();

	/**
	 * Write de la conexión.
	 * 
	 * @exception NetException
	 *                en caso de fallar el write.
	 */
	abstract public void write(byte[] aOutputBuf) throws Exception;

	/**
	 * Read de la conexión.
	 * 
	 * @exception NetException
	 *                en caso de fallar el read.
	 */
	abstract public byte[] read() throws Exception;

	/**
	 * Devuelve el nombre del protocolo.
	 */
	public String getAlias() {
		return this.alias;
	}

	/**
	 * Devuelve el valor de un parámetro de configuración a partir de su nombre y un valor por defecto. Primero lo
	 * busca con el prefijo; si no lo encuentra utilizará props.getProperty(nombreProp, valorDefault).
	 * 
	 * @return el valor del parámetro de configuración
	 */
	protected String getProperty(String nombreProp, String valorDefault) {
		String valorProp = null;

		// The prefixed name wins; e.g. prefix "a." and name "mq.port" look up "a.mq.port" first,
		// then "mq.port", then the default.
		valorProp = this.props.getProperty(cfgPrefix + nombreProp);
		if (valorProp == null) {
			valorProp = this.props.getProperty(nombreProp, valorDefault);
		}

		return valorProp;
	}

	/**
	 * Devuelve el valor de un parámetro de configuración a partir de su nombre.
	 * 
	 * @return el valor del parámetro de configuración
	 */
	protected String getProperty(String nombreProp) {
		return this.getProperty(nombreProp, null);
	}
	
	protected int getIntProperty(String nombreProp,String valorDefault) {
		// Throws NumberFormatException when the value is missing or not numeric and no default is
		// given.
		return Integer.parseInt(this.getProperty(nombreProp, valorDefault));
	}
	
	protected boolean getBooleanProperty(String nombreProp,String valorDefault) {
		// Any value other than "true", ignoring case, and a missing value with no default give
		// false.
		return Boolean.valueOf(this.getProperty(nombreProp, valorDefault));
	}
}
