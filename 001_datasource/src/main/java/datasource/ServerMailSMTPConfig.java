/*
 * Serves the SMTP settings from configServerMailSMTP.properties, the file Config loads for it;
 * getProperty also returns any key by name through value.
 */
package datasource;

import java.util.Properties;

public class ServerMailSMTPConfig extends BaseConfig {

	public ServerMailSMTPConfig(Properties properties,Config config) {
		super(properties, config);
	}
        
        @Override
        public String getProperty(String key) {
            return super.value(key);
	}

	/**
	 * parseBoolean turns a missing or non-true value into false.
	 */
	public Boolean getSMTPStarttlsEnable() {
		return Boolean.parseBoolean(value("mail.smtp.starttls.enable"));
	}

    public String getSMTPPort(){
    	return value("mail.smtp.port");
    }
    
     public String getSMTPHost(){
    	return value("mail.smtp.host");
    }    
    
    public Boolean getSMTPAuth(){
    	return Boolean.parseBoolean(value("mail.smtp.auth"));
    }
    
}
