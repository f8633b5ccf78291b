/*
 * Exposes the IMAP settings under the mail.imap keys of the properties it is built with, returning
 * ports, host and socket factory class as strings.
 */
package datasource;

import java.util.Properties;

public class ServerMailConfig extends BaseConfig {

	public ServerMailConfig(Properties properties,Config config) {
		super(properties, config);
	}

	public String getIMAPPort() {
		return value("mail.imap.port");
	}

    /**
     * Boolean.parseBoolean gives false for null or any text other than true (ignoring case), so an
     * absent flag reads as disabled.
     */
    public Boolean getIMAPStarttlsEnable(){
    	return Boolean.parseBoolean(value("mail.imap.starttls.enable"));
    }

    public String getIMAPSocketFactoryClass(){
    	return value("mail.imap.socketFactory.class");
    }

    public String getIMAPSocketFactoryPort(){
    	return value("mail.imap.socketFactory.port");
    }
    
    public String getIMAPHost(){
    	return value("mail.imap.host");
    }

    public Boolean getIMAPSocketFactoryFallback(){
    	return Boolean.parseBoolean(value("mail.imap.socketFactory.fallback"));
    }
    
}
