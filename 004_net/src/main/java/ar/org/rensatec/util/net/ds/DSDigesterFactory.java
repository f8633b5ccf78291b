package ar.org.rensatec.util.net.ds;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * <p>Title: DSDigesterFactory</p>
 * <p>Description: Digester para el parseo del archivo con la informacion de los Data Sources desde XML</p>
 *
 */
public class DSDigesterFactory {

	/**
	 * Obtener el logger para esta clase.
	 */
	private static final Log log = LogFactory.getLog(DSDigesterFactory.class);
	
	public static final String DIGESTER_CONFIG_PATHNAME = "ar/org/rensatec/util/net/ds/ds-digester-config.xml";	
	
	/**
	 * Pairs of public identifier and classpath resource; even indexes are identifiers and odd
	 * indexes their DTD location, so the array length must stay even.
	 */
	protected String[] dtdUrlsARegistrar =
		new String[] {"-//CNLS_netutils//DTD Data Sources Configuration//ES",
						"/ar/org/rensatec/util/net/ds/ds-config.dtd"};
	
	public Vector parseDataSources (String filename) throws Exception {
		Vector vecResult = null; //Objeto para almacenar la configuracion obtenida desde XML.
		InputStream config = null; //Stream con la configuracion XML de los Data Sources.
		String mensajeError = null;
		log.info("Se va a levantar la info de los Data Sources de: " + filename);
		
		if (filename == null) { //No se informa el path del arhivo, se sale por error.
			mensajeError = "No se informó el nombre de archivo donde están configurados los Data Sources";
			log.error(mensajeError);
			throw new Exception(mensajeError);
		}

		//Genero el Digester de configuracion para parsear los Data Sources.
		URL xmlConfig = this.getClass().getClassLoader().getResource(DSDigesterFactory.DIGESTER_CONFIG_PATHNAME);
		
		if (xmlConfig == null) { //No se encuentra el archivo de configuracion del Digester.
			mensajeError = "No se encuentra el archivo: " + DSDigesterFactory.DIGESTER_CONFIG_PATHNAME;
			log.error(mensajeError);
			throw new Exception(mensajeError);

		}
		
		Digester digester = DigesterLoader.createDigester(xmlConfig);
		
        // Configuro el control de errores para que muestre el Stack-Trace completo.
		digester.setErrorHandler(new ErrorHandler() {
			public void fatalError(SAXParseException ex)
					throws SAXParseException {
				ex.fillInStackTrace();
				throw ex;
			}
			public void error(SAXParseException ex) throws SAXParseException {
				ex.fillInStackTrace();
				throw ex;
			}
			public void warning(SAXParseException ex) {
			}
		}
		);

		//Registro los DTDs.
		for (int i=0; i<dtdUrlsARegistrar.length; i=i+2) {
			URL url = getClass().getResource(dtdUrlsARegistrar[i+1]);
			// A DTD missing from the classpath is skipped rather than failing; validation may then
			// try to resolve the identifier elsewhere.
			if (url != null) {
				digester.register( dtdUrlsARegistrar[i] , url.toString());
			}
		}
		
        // Validation is on, so documents must declare the registered DTD; external general
        // entities are disabled to keep the parser from fetching entity content.
        digester.setValidating( true);
        // No se resuelven entidades externas generales del documento.
        digester.setFeature("http://xml.org/sax/features/external-general-entities", false);

		log.info("Se va a parsear la info de: " + filename);
		
		try {
			// The data source file is read from the filesystem, while the digester rules and DTD
			// come from the classpath.
			config = new FileInputStream(filename); //Obtengo el stream con la configuracion de los Data Sources.
		} catch (FileNotFoundException e1) {
			mensajeError = "No se encuentra el archivo de configración: " + filename;
			log.error(mensajeError, e1);
			throw new Exception (mensajeError, e1);
		}
		
		try {
			//Parseo el XML especificado.
			vecResult = (Vector) digester.parse(config);
		} catch (Exception e) {
			mensajeError = "Error parseando el archivo: " + filename;
			log.error(mensajeError, e);
			throw new Exception (mensajeError, e);
		} finally {
			config.close();
		}

		// Assumes the digester rules produce a Vector root; a document whose rules yield null
		// would throw here.
		log.info("Info de "+vecResult.size()+" Data Sources leída exitosamente de: " + filename);
		return vecResult;
	}
}
