/*
 * Opens one JDBC connection from the driver, URL, user and password in the given Config and
 * returns that same Connection on every later call.
 */
package conection;

import datasource.Config;

import java.sql.Connection;
import java.sql.DriverManager;

public class SybaseConnection {

    private static Connection connection;

    private SybaseConnection() {
    }

    public static Connection getConnection(Config config) {
        // Once a connection exists, later calls skip this block and ignore their config argument.
        if (connection == null) {
            try {
                String driver = config.getDbConfig().getDriver();
                String url = config.getDbConfig().getURL();
                String user = config.getDbConfig().getUser();
                String pass = config.getDbConfig().getPass();

                // Loading the driver class by name registers it with DriverManager before the
                // connection is requested.
                Class.forName(driver);
                //No espero mas de 20 segs
                DriverManager.setLoginTimeout(20);  
                connection = DriverManager.getConnection(url, user, pass);                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null when the driver class is missing or the login fails; the cause is printed.
        return connection;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("No se permite la duplicacion de conexiones a la base de datos.");
    }

}
