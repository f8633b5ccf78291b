/*
 * Reads the driver, url, user and password keys through BaseConfig.value from the merged,
 * decrypted dbcfs and claves properties Config passes in.
 */
package datasource;

import java.util.Properties;

public class DBConfig extends BaseConfig {

	public DBConfig(Properties properties,Config config) {
		super(properties, config);
	}

	public String getDriver() {
		return super.value("driver");
	}

    public String getURL(){
    	return super.value("url");
    }

    public String getUser(){
    	return super.value("user");
    }

    public String getPass(){
    	return super.value("password");
    }
    
}
