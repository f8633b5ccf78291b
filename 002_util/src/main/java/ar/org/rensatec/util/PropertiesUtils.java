package ar.org.rensatec.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesUtils {

    private static Log log =
        LogFactory.getLog(ar.org.rensatec.util.PropertiesUtils.class);

    /** File separator del SO */
    public static final String FSEP = System.getProperty("file.separator");

    /** Line separator del SO */
    public static final String LSEP = System.getProperty("line.separator");

    public static final String LISTSEP = ";";

    public final static String PROPERTIES_EXTENSION = ".properties";

    public final static String SYSCFG = "syscfg";
    public final static String CFG = "cfg";

    public final static String SYSCFGDIR = FSEP + SYSCFG + FSEP;
    public final static String CFGDIR = FSEP + CFG + FSEP;

    /**
     * Arma el nombre completo del properties según pertenezca al subdir
     * syscfg o cfg
     *
     * @param  szNombreProp  nombre del prop
     * @param  szPath        debe terminar con FSEP.
     * @return               nombre del prop para cargar directo en load
     */
    public static String armarNombreProperty(
        final String szNombreProp,
        final String szPath) {
        String szNombreArchivo = "";
        String szNombreProp2 = szNombreProp;
        String szPath2 = szPath;
        if (!FSEP.equals("/")) {
            szNombreArchivo = szNombreArchivo.replace('/', FSEP.charAt(0));
            szNombreProp2 = szNombreProp2.replace('/', FSEP.charAt(0));
            szPath2 = szPath2.replace('/', FSEP.charAt(0));
        }

        if (!szNombreArchivo.startsWith(FSEP)) {
            // szNombreArchivo is always "" at this point, so the name is always path plus prop
            // name.
            szNombreArchivo = szPath2 + szNombreProp2;
        }

        // The suffix checks below use the path with its trailing FSEP ensured, so "…/syscfg" also
        // matches SYSCFGDIR.
        if (!szPath2.endsWith(FSEP)) {
            szPath2 += FSEP;
        }

        // "app" under "/h/syscfg/" gives "/h/syscfg/app.sys.properties", and under "/h/cfg/" gives
        // "/h/cfg/app.properties". Under any other directory no extension is added.
        if (szNombreProp2.endsWith(PROPERTIES_EXTENSION)) {
            // ya viene con la extension: se usa tal cual
        } else if (szPath2.endsWith(SYSCFGDIR)) {
            szNombreArchivo += ".sys" + PROPERTIES_EXTENSION;
        } else if (szPath2.endsWith(CFGDIR)) {
            szNombreArchivo += PROPERTIES_EXTENSION;
        }

        return szNombreArchivo;
    }

    /**
     * Arma los nombres de los properties para los subdires syscfg y
     * cfg. Separa por el szSepParam
     *
     * @param  szNombreProp  nombre del prop
     * @param  szHomePath    tiene que terminar con FSEP.
     * @param  szSepParam    separador para devolver en los nombres de los
     *                       properties. Si es null usa LISTSEP
     * @return               nombres para cargar en props con loadPropeties
     */
    public static String armarNombresProperties(
        final String szNombreProp,
        final String szHomePath,
        final String szSepParam) {
        // The result keeps syscfg before cfg and ends with the separator, as in
        // "/h/syscfg/app.sys.properties;/h/cfg/app.properties;".
        String szNombresProperties = "";
        String szNombreArchivo = null;
        String szSep = (szSepParam != null) ? szSepParam : LISTSEP;

        // Primero en el szPathSysCfg
        if ((szNombreArchivo =
            armarNombreProperty(
                szNombreProp,
                szHomePath + SYSCFG + FSEP))
            != null) {
            if (szNombreArchivo.length() > 0) {
                szNombresProperties += szNombreArchivo + szSep;
            }
        }

        // Segundo en el szPathCfg
        if ((szNombreArchivo =
            armarNombreProperty(
                szNombreProp,
                szHomePath + CFG + FSEP))
            != null) {
            if (szNombreArchivo.length() > 0) {
                szNombresProperties += szNombreArchivo + szSep;
            }
        }

        return szNombresProperties;
    }

    /**
     * Carga los properties szNombreProp en el path szPath, que puede ser syscfg
     * o cfg. De la forma {homeapp}/syscfg/szNombreProp
     *
     * @param  szNombreProp     nombre del properties o ya con .properties
     * @param  szPath           debe terminar con FSEP
     * @param  prop             properties donde se cargan los valores
     * @return                  el mismo prop con los valores cargados
     * @throws  Exception       de parseo de parametro ó del load().
     */
    public static Properties cargarProperties(
        final String szNombreProp,
        final String szPath,
        final Properties prop)
        throws Exception {
        String szRutina = "PropertiesUtils: cargarProperties()";
        String szHomePropVerb = "HOME";

        String szNombreArchivo = null;

        // The key is HOMESYSCFG, HOMECFG or plain HOME, depending on which directory the path ends
        // in.
        if (szPath.endsWith(SYSCFGDIR)) {
            szHomePropVerb += "SYSCFG";
        } else if (szPath.endsWith(CFGDIR)) {
            szHomePropVerb += "CFG";
        }

        szNombreArchivo =
            armarNombreProperty(
                szNombreProp,
                szPath);

        if (szNombreArchivo != null) {
            if (szNombreArchivo.length() > 0) {
                File prp = new File(szNombreArchivo);
                // A missing file is skipped silently, and prop comes back unchanged.
                if (prp.exists()) {
                    int i =
                        szNombreArchivo.lastIndexOf(
                            FSEP);
                    if (i >= 0) {
                        // Set before load, so a key of the same name inside the file overwrites
                        // it.
                        prop.setProperty(
                            szHomePropVerb,
                            szNombreArchivo.substring(
                                0,
                            i + 1));
                    }

                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(prp))) {
                        prop.load(in);
                    } catch (IOException ioe) {
                        // A read error is only printed. Any keys loaded before the failure stay in
                        // prop.
                        System.err.println(
                            szRutina
                                + ": WARNING: "
                                + ioe.getMessage());
                    }
                }
            }
        }

        return prop;
    }

    /**
     * Carga los properties szNombreProp de los subdires syscfg y cfg del
     * szHomePath. De la forma {homeapp}/syscfg/szNombreProp
     *
     * @param  szNombreProp     nombre del properties
     * @param  szHomePath       tiene que terminar con FSEP. Si es null, se usa .FSEP
     * @return                  los properties cargados
     * @throws  Exception       de parseo de parametro ó del load().
     */
    public static Properties cargarProperties(
        final String szNombreProp,
        final String szHomePath)
        throws Exception {
        Properties props = new Properties();
        String szNombreProp2 = szNombreProp;
        String szHomePath2 = szHomePath;

        if (!FSEP.equals("/")) {
            szNombreProp2 = szNombreProp2.replace('/', FSEP.charAt(0));
            if (szHomePath2 != null) {
                szHomePath2 = szHomePath2.replace('/', FSEP.charAt(0));
            }
        }

        if (szHomePath2 != null) {
            if (!szHomePath2.endsWith(FSEP)) {
                szHomePath2 += FSEP;
            }
        } else {
            // A null home means the current directory.
            szHomePath2 = "." + FSEP;
        }

        // HOMEDIR is set before loading, so either file can overwrite it.
        props.setProperty(
            "HOMEDIR",
            szHomePath2);

        // Primero en el szPathSysCfg
        props =
            cargarProperties(
                szNombreProp2,
                szHomePath2 + SYSCFG + FSEP,
                props);

        // Segundo en el szPathCfg
        props =
            cargarProperties(
                szNombreProp2,
                szHomePath2 + CFG + FSEP,
                props);

        return props;
    }

    /**
     * Carga los properties con el nombre completo.
     *
     * @param  filePath      nombre completo del properties
     * @return               el properties
     */
    public static Properties loadProperties(String filePath) {

        // Never returns null. A missing or unreadable file yields an empty Properties and a
        // printed warning.
        Properties prop = new Properties();
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(filePath)))) {
            prop.load(in);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(
                "PropertiesUtils: loadProperties()"
                    + ": WARNING: "
                    + e.getMessage());
        }
        return prop;
    }

    /**
     * Carga un properties sin el uso de sys_conf ni prefijos, util por ejemplo
     * para cargar el properties a través de CommonsConfiguration usado en este
     * caso como "Servicio de Configuración".
     *
     * @param fileResource recurso o archivo del properties
     * @return java.util.Properties o null si no se pudo cargar
     */

    public static Properties loadPropertiesCC(String fileResource) {
        try {
            final Properties prop = new Properties();

            final PropertiesConfiguration config = new PropertiesConfiguration();
            // Un valor con comas se toma entero, no como lista
            config.setDelimiterParsingDisabled(true);
            config.setFileName(fileResource);
            config.load();

            log.info("PropertiesConfiguration (Jakarta Commons Configuration)levanto OK a: "+ fileResource);

            // getString is used per key, so each value is stored as a single String.
            final Iterator itConfig = config.getKeys();

            while (itConfig.hasNext()) {
                final String key = (String) itConfig.next();
                final String value = config.getString(key);
                prop.put(key, value);
            }
            return prop;
        } catch (ConfigurationException e) {
            log.fatal("PropertiesConfiguration ERRROR al levantar" + fileResource);
            // Unlike loadProperties, failure here returns null rather than an empty Properties.
            return null;
        }
    }

    /**
     * Devuelve el dump del objeto Properties, en el formato de impresion prop =
     * value con LSEP entre objeto y objeto.
     *
     * @param  szDesc_param  descripcion para mostrar que es
     * @return               el dump
     */
    public static String dumpProperties(
        Properties props,
        String szDesc_param) {
        String szDesc = (szDesc_param != null) ? szDesc_param : "";
        String szDump = "";

        szDump +=
            LSEP
                + "--------------- Properties "
                + szDesc
                + " comienzo -------------"
                + LSEP;
        // propertyNames also lists keys from the defaults. Their order follows the Hashtable and
        // is not the file's order.
        Enumeration en = props.propertyNames();
        while (en.hasMoreElements()) {
            String szPropKey = (String) en.nextElement();
            String szPropValue = props.getProperty(szPropKey);
            szDump += szPropKey + " = " + szPropValue + LSEP;
        }
        szDump +=
            "--------------- Properties "
                + szDesc
                + " fin -------------"
                + LSEP;

        return szDump;
    }

    /**
     * Devuelve la property como String. Null si no existe la propiedad.
     *
     * @return               la propiedad elegida o null
     */
    public static String getStringProp(Properties props, String szPropVerb) {
        return props.getProperty(szPropVerb);
    }

    /**
     * Devuelve la property como String. Si no existe, szDfltValue. szDfltValue
     * puede ser null o no existir la propiedad
     *
     * @return               la propiedad elegida o null o szDfltValue
     */
    public static String getStringProp(
        Properties props,
        String szPropVerb,
        String szDfltValue) {
        return props.getProperty(szPropVerb, szDfltValue);
    }

    /**
     * Devuelve la property como String, buscando primero prefijo.szPropVerb y
     * luego szPropVerb. Si no existe, szDfltValue. szDfltValue puede ser null
     * o no existir la propiedad
     *
     * @return               la propiedad elegida o null o szDfltValue
     */
    public static String getStringProp(
        Properties props,
        String prefijo,
        String szPropVerb,
        String szDfltValue) {
        String ret = null;
        // With prefijo "db" and szPropVerb "url", "db.url" is tried first and "url" second. The
        // default is applied only on the unprefixed lookup.
        if (prefijo != null) {
            ret = getStringProp(props, prefijo + "." + szPropVerb);
        }

        if (ret == null) {
            ret = getStringProp(props, szPropVerb, szDfltValue);
        }

        return ret;
    }

    /**
     * Devuelve la property como booleano. Si no existe usa szDfltValue; si no
     * se puede parsear, false.
     *
     * @return                      el valor o false
     */
    public static boolean getBooleanProp(
        Properties props,
        String prefijo,
        String szPropVerb,
        String szDfltValue) {
        // Boolean.valueOf does not throw: any value other than "true", ignoring case, and a
        // missing value with a null default both give false.
        boolean bRet = false;
        try {
            bRet =
                (Boolean.valueOf(
                    getStringProp(
                        props,
                        prefijo,
                        szPropVerb,
                        szDfltValue))).booleanValue();
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * Devuelve la property como booleano. Si no existe usa szDfltValue; si no
     * se puede parsear, false.
     *
     * @return                      el valor o false
     */
    public static boolean getBooleanProp(
        Properties props,
        String szPropVerb,
        String szDfltValue) {
        return getBooleanProp(props, null, szPropVerb, szDfltValue);
    }

    /**
     * Devuelve la property como int. Si no existe defValue, excepcion si no se
     * puede parsear.
     *
     * @return             el valor o defValue
     */
    public static int getIntProp(
        Properties props,
        String prefijo,
        String szPropVerb,
        int defValue) {
        String szPropValue = getStringProp(props, prefijo, szPropVerb, null);
        // A NumberFormatException from a non-numeric or empty value reaches the caller; only a
        // missing key falls back to defValue.
        return ((szPropValue != null) ? (Integer.parseInt(szPropValue))
            : defValue);
    }

    /**
     * Devuelve la property como int. Si no existe defValue, excepcion si no se
     * puede parsear.
     *
     * @return             el valor o defValue
     */
    public static int getIntProp(
        Properties props,
        String szPropVerb,
        int defValue) {
        return getIntProp(props, null, szPropVerb, defValue);
    }
    /**
     * Devuelve la property como int. Si no existe 0, excepcion si no se puede
     * parsear.
     *
     * @return             el valor o 0
     */
    public static int getIntProp(
        Properties props,
        String szPropVerb) {
        return getIntProp(props, szPropVerb, 0);
    }

    /**
     * Devuelve la property como float. Si no existe defValue, excepcion si no
     * se puede parsear.
     *
     * @return             el valor o defValue
     */
    public static float getFloatProp(
        Properties props,
        String prefijo,
        String szPropVerb,
        float defValue) {
        String szPropValue = getStringProp(props, prefijo, szPropVerb, null);
        // As with ints, a value that cannot be parsed throws; only a missing key uses defValue.
        return ((szPropValue != null) ? (Float.parseFloat(szPropValue))
            : defValue);
    }

    /**
     * Devuelve la property como Float. Si no existe defValue, excepcion si no
     * se puede parsear.
     *
     * @return             el valor o defValue
     */
    public static float getFloatProp(
        Properties props,
        String szPropVerb,
        float defValue) {
        return getFloatProp(props, null, szPropVerb, defValue);
    }
    /**
     * Devuelve la property como Float. Si no existe 0, excepcion si no se puede
     * parsear.
     *
     * @return             el valor o 0
     */
    public static float getFloatProp(
        Properties props,
        String szPropVerb) {
        return getFloatProp(props, szPropVerb, 0);
    }
}
