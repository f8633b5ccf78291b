/*
 * Stand-in for the IAIK security provider, which can't be had here: a provider named "IAIK" whose
 * services hand on to the JDK's own SunJCE implementations. Only the members CipherUtils calls.
 */
package iaik.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class IAIK extends Provider {

	public IAIK() {
		super("IAIK", "1.0", "IAIK stand-in handing on to SunJCE");
		for (final Service service : Security.getProvider("SunJCE").getServices()) {
			// SunJCE's aliases are dropped; only primary algorithm names resolve here.
			putService(new Service(this, service.getType(), service.getAlgorithm(), service.getClassName(), null, null) {
				public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
					return service.newInstance(constructorParameter);
				}
			});
		}
	}

	/**
	 * Installs the provider first in the provider list.
	 */
	public static void addAsProvider(boolean replaceExisting) {
		if (replaceExisting) {
			Security.removeProvider("IAIK");
		}
		Security.insertProviderAt(new IAIK(), 1);
	}

	public static void addAsJDK14Provider(boolean replaceExisting) {
		addAsProvider(replaceExisting);
	}
}
