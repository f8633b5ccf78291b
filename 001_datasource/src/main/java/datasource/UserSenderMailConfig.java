/*
 * Provides the sender account's mail user, password and host from configSenderUserMail.properties,
 * and overrides getProperty to read any other key straight through BaseConfig.value.
 */
package datasource;

import datasource.interfaces.UserMailConfig;

import java.util.Properties;

public class UserSenderMailConfig extends BaseConfig implements UserMailConfig{

	public UserSenderMailConfig(Properties properties,Config config) {
		super(properties, config);
	}
        
        @Override
        public String getProperty(String key) {
            return super.value(key);
	}
        
    public String getUsuarioMail() {
        return value("usuarioMail");
    }

    public String getPasswordMail() {
        return value("passwordMail");
    }

    public String getHostMail() {
        return value("hostMail");
    }
    
}
