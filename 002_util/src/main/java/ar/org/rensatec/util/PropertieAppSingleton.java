package ar.org.rensatec.util;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one Properties shared by the whole application. It stays null until a set or reload call.
 */
public class PropertieAppSingleton {

    private static final Log log = LogFactory.getLog(PropertieAppSingleton.class);
    private static Properties properties=null;

    private PropertieAppSingleton() {    }

    /**
     * Devuelve la instancia unica de las propiedades de la aplicación
     */
    public static Properties getInstance() {

        // Only logs; the result is still null until a set call.
        if (properties == null) {
                log.debug("Setea en el singleton la unica instancia del properties");
        }
        return properties;
    }

    /**
     * Setea el properties que sera usado en toda la aplicación
     */
    public static void setPropertiesInstance(Properties myProperties) {
        // A non-null instance is never replaced here. Passing null leaves it unset, so a later set
        // still takes effect.
        if (properties == null) {
                properties = myProperties;
        } else
                log.debug("La instancia ya estaba creada, no se puede modificar! usar reloadPropertiesInstance()");
    }

    /**
     * Permite recargar el properties de la aplicación
     */
    public static void reloadPropertiesInstance(Properties myProperties) {

        // Replaces unconditionally, including with null.
        properties = myProperties;
    }

}
