package ar.org.rensatec.util.net.ssl;

/**
 * An exception to indicate errors during SSL initialization.
 *
 */
public class AuthSSLInitializationError extends Error {

    /**
     * Error message constructor
     * 
     * @param message Error description
     */
    public AuthSSLInitializationError(final String message) {
        super(message);
    }

    /**
     * Default constructor
     *
     */
	public AuthSSLInitializationError() {
		super();
	}
}
