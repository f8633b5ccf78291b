package datasource;

import java.util.Properties;

/**
 * Base of the settings classes: holds one properties file and the Config that read it.
 */
public class BaseConfig {

	protected Properties properties;
	protected Config config;

	/**
	 * Keeps both references as given, so later changes to properties show through value().
	 */
	public BaseConfig(Properties properties, Config config) {
		this.properties = properties;
		this.config = config;
	}

	/**
	 * Returns the setting stored under key, or null when there is none.
	 */
	public String value(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Alias of value(key).
	 */
	public String getProperty(String key) {
		return value(key);
	}
}
