/*
 * Read-only view of a mail account's user, password, host and keyed properties.
 */
package datasource.interfaces;

public interface UserMailConfig {
	public String getProperty(String propertyKey);
	public String getUsuarioMail();
	public String getPasswordMail();
	public String getHostMail();
}
