/*
 * Derives filesystem locations from an object's runtime class. The class's `.class` resource URL
 * is decoded into a platform path, then the package path and class file name are stripped to leave
 * the folder holding the class tree or jar. Separately it builds a web context path from a
 * deployed directory or war path, looks up classpath resources, and formats package manifest
 * version attributes. `FSEP` drives every separator conversion.
 */
package ar.org.rensatec.util;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

public class PathUtils {

    private final static String PACKAGE_SEPARATOR = ".";

    private final static String URL_PREFIX_FILE = "file:";

    private final static String CLASS_EXTENSION = ".class";

    private final static String JAR_EXTENSION = ".jar!";

    /** File separator del SO */
    public final static String FSEP = System.getProperty("file.separator");

    /** Line separator del SO */
    public final static String LSEP = System.getProperty("line.separator");

    /**
     * Keeps the text after the last dot of the binary name, e.g. `a.b.Foo` gives `Foo`,
     * `a.b.Outer$Inner` gives `Outer$Inner`, and a class in the default package keeps its whole
     * name.
     */
    public static String getOnlyClassName(Object pObj) {
        String szOnlyClassName = "";
        String szClassName = pObj.getClass().getName();
        int i;
        i = szClassName.lastIndexOf(PACKAGE_SEPARATOR);
        if (i >= 0) {
            szOnlyClassName = szClassName.substring(i + 1);
        } else {
            szOnlyClassName = szClassName;
        }
        return szOnlyClassName;
    }

    /**
     * `getResource` with the simple name resolves relative to the class's own package. For a class
     * inside a jar the URL path looks like `file:/x/lib.jar!/a/b/Foo.class`, hence the later
     * `file:` removal. The URL decoding turns escapes such as `%20` back into characters before
     * separators are converted.
     */
    public static String getClassAbsolutePath(Object pObj) {
        if (pObj == null) {
            return null;
        }
        String szResource = getOnlyClassName(pObj) + CLASS_EXTENSION;
        String szPathString = null;
        java.net.URL loc = pObj.getClass().getResource(szResource);
        szPathString = URLDecoder.decode(loc.getPath());
        if (!FSEP.equals("/")) {
            szPathString = szPathString.replace('/', FSEP.charAt(0));
        }
        // quita el prefijo file: si quedó en el path
        if (szPathString.startsWith(URL_PREFIX_FILE)) {
            szPathString = szPathString.substring(URL_PREFIX_FILE.length());
        }
        return szPathString;
    }

    /**
     * Example: `/x/lib.jar!/a/b/Foo.class` minus `a/b/Foo.class` leaves `/x/lib.jar!/`, which
     * matches the jar case and returns `/x/`. A directory path `/x/classes/a/b/Foo.class` returns
     * `/x/classes/`. The result is null when the path does not end with the package path plus
     * `.class`.
     */
    public static String getClassBasePath(Object pObj) {
        String szClassName = null;
        String szPathString = null;
        String szRet = null;
        if (pObj == null) {
            return null;
        }
        szPathString = getClassAbsolutePath(pObj);
        szClassName = pObj.getClass().getName();
        szClassName =
            szClassName.replace(PACKAGE_SEPARATOR.charAt(0), FSEP.charAt(0))
                + CLASS_EXTENSION;
        if (szPathString.endsWith(szClassName)) {
            szPathString =
                szPathString.substring(0, szPathString.length()
                    - szClassName.length());
            // The jar branch drops the trailing separator, then cuts after the last remaining
            // separator so the jar file name itself is excluded; `.` is used when no separator
            // remains.
            if (szPathString.endsWith(JAR_EXTENSION + FSEP)) {
                szPathString =
                    szPathString.substring(0, szPathString.length()
                        - FSEP.length());
                int i;
                i = szPathString.lastIndexOf(FSEP);
                if (i >= 0) {
                    szRet = szPathString.substring(0, i + 1);
                } else {
                    szRet = ".";
                }
            } else if (szPathString.endsWith(FSEP)) {
                szRet = szPathString;
            }
        }
        return szRet;
    }

    /**
     * Tries the system class loader first and falls back to the loader that loaded this class;
     * returns null if neither finds the resource.
     */
    public static URL getUrl(String szResourceFile) {
        URL url = ClassLoader.getSystemResource(szResourceFile);
        if (url == null) {
            url = PathUtils.class.getClassLoader().getResource(szResourceFile);
        }
        return url;
    }

    /**
     * Returns an empty string when the class has no `Package`; manifest attributes that are absent
     * appear as the text `null` through string concatenation.
     */
    public static String dumpVersionInfo(Object pObj) {
        String szVersionInfo = "";
        if (pObj == null) {
            return "";
        }
        String szOnlyClassName = getOnlyClassName(pObj);
        Package objPackage = pObj.getClass().getPackage();
        if (objPackage != null) {
            szVersionInfo = szVersionInfo + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": Absolute Path: "
                    + PathUtils.getClassAbsolutePath(pObj) + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": VERSION INFO: SpecificationVendor: "
                    + objPackage.getSpecificationVendor() + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": VERSION INFO: SpecificationTitle: "
                    + objPackage.getSpecificationTitle() + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": VERSION INFO: SpecificationVersion: "
                    + objPackage.getSpecificationVersion() + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": VERSION INFO: ImplementationVendor: "
                    + objPackage.getImplementationVendor() + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": VERSION INFO: ImplementationTitle: "
                    + objPackage.getImplementationTitle() + LSEP;
            szVersionInfo =
                szVersionInfo
                    + szOnlyClassName
                    + ": VERSION INFO: ImplementationVersion: "
                    + objPackage.getImplementationVersion() + LSEP;
        }
        return szVersionInfo;
    }

    /**
     * Toma un absolutePath y devuelve lo que parece ser un context path.
     *
     * @param absolutePath path absoluto del directorio o war desplegado
     * @return el context path, comenzando y terminando con /
     */
    public static String calcContextPath( String absolutePath ){
        

        // Example: `/srv/apps/shop.war/` becomes `/srv/apps/shop.war`, then `/srv/apps/shop`, then
        // `/shop`, and finally `/shop/` after the separators are converted.
        String path = removeLastDirSymbol(absolutePath);
        
        path = removeLastWar(path);        
        
        String contextpath = path.substring(path.lastIndexOf(FSEP));

        contextpath = contextpath.replace(FSEP.charAt(0), '/');

        contextpath = contextpath + "/";
        return contextpath;
    }

    private static String removeLastDirSymbol(String path) {
        final String DIR_SYMBOL = "" + FSEP;
        // Drops exactly one trailing character, which matches `FSEP` only because the separator is
        // a single character.
        if (path.endsWith(DIR_SYMBOL)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static String removeLastWar(String path) {
        if (path.endsWith(".war") ) {
            final String MYDIR_SYMBOL = ".war";
            // `indexOf` finds the first `.war`, so `/a.war/b.war` is cut to `/a` rather than
            // `/a.war/b`.
            int IDX_WAR= path.indexOf(MYDIR_SYMBOL);
            if (IDX_WAR != -1){
                path = path.substring(0, IDX_WAR);
            }
        }
        return path;
    }
    ///////////////////////////////////////////////////////////////////////////
    /**
     * @return Devuelve true solo si está usando el FSEP de windows.
     */
    public static boolean isWindowsServer() {
        final String MYDIR_SYMBOL = "" + File.separatorChar;
        // Uses `File.separatorChar` rather than `FSEP`. It is true for any separator other than
        // `/`, not only the Windows backslash.
        return !MYDIR_SYMBOL.equals("/");
    }

    /**
     * @return Devuelve \ en windows o / en otro caso
     */

    public static String getSlash(){
        final String SLASH= isWindowsServer()?"\\":"/";
        return SLASH;
    }
}
