package ar.org.rensatec.util.net;

/**
 * Excepcion de las comunicaciones (TCP, MQ, HTTP y data sources).
 *
 */
public class NetException extends Exception {

	/**
	 * @param message Descripcion del error
	 */
	public NetException(String message) {
		super(message);
	}

	/**
	 * @param message Descripcion del error
	 * @param cause Excepcion original
	 */
	public NetException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause Excepcion original
	 */
	public NetException(Throwable cause) {
		// With only a cause, getMessage() is the cause's toString(), or null when the cause is
		// null.
		super(cause);
	}
}
