/*
 * Loads configServerMail.properties from Config's system configuration folder into one static
 * Properties. It then builds a JavaMail Session from those properties with debug output on and no
 * authenticator.
 */
package serverMail;

import datasource.Config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Session;

/**
 * Contains the properties of mail servers to operate
 */
public class MailsConfig {
	/**
	 * Shared by all instances, and each load adds keys to it.
	 */
	protected static Properties props = new Properties();
	protected 		Properties propiedades = null;		
	
	public static Session getSessionProperties(){
		try {	
			String url = Config.get().getSysCfg();
			url += "/configServerMail.properties";
			try (FileInputStream in = new FileInputStream(url)) { props.load(in); }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even when loading fails, so the session uses whatever props already holds.
		Session session = Session.getInstance(props, null );
		session.setDebug(true);
		
		return session;
	}
	
	public static Properties getProps() {
		return props;
	}
	public static void setProps(Properties props) {
		MailsConfig.props = props;
	}
	

}
