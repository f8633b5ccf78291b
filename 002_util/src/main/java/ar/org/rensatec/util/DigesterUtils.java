/*
 * Builds an object graph from an XML configuration file using Apache Commons Digester, with the
 * parsing rules read from a separate XML rules file. The string overload works out where the rules
 * file is, opens the configuration stream and passes both to the URL/stream overload. That
 * overload checks its arguments, builds the Digester, maps public IDs to local DTD resources,
 * turns on validation and parses. It returns whatever object the rules produce.
 */
package ar.org.rensatec.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.substitution.VariableExpander;
import org.apache.commons.digester.substitution.VariableSubstitutor;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class DigesterUtils {

	private static final Log log = LogFactory.getLog(DigesterUtils.class);

	public static Object create(String szTitulo, String szDigesterXmlConfigFile,
	        String[] aRegistrations, String szConfigFile)
	        throws Exception {

		URL url = null;

		try
		{
			// A string that is not a well-formed URL falls back to PathUtils.getUrl.
			url = new URL(szDigesterXmlConfigFile);
		}
		catch (Exception e)
		{
			url = PathUtils.getUrl(szDigesterXmlConfigFile);
		}

		InputStream fileConfigFile = null;
        // The configuration is looked up through ResourceUtils first, and it is opened as a plain
        // file path only when that lookup returns null.
        fileConfigFile = ResourceUtils.getConfigResource(szConfigFile);

		if (fileConfigFile == null)
		{
			fileConfigFile = new FileInputStream(szConfigFile);
		}

		try {
			return create(
					szTitulo,
					(szDigesterXmlConfigFile != null) ? url : null,
					aRegistrations,
					(szConfigFile != null) ? fileConfigFile : null);
		} finally {
			// The stream opened here is closed after parsing, whether the parse succeeds or
			// throws.
			fileConfigFile.close();
		}

	}


	public static Object create(String szTitulo, URL urlDigesterXmlConfigFile,
	        String[] aRegistrations, InputStream isConfigFile) throws Exception {

		log.info("creating " + szTitulo);

		if (urlDigesterXmlConfigFile == null) {
			throw new Exception("Missing DigesterXmlConfigFile parameter");
		}

		if (aRegistrations == null) {
			throw new Exception("Missing Registrations array parameter");
		}

		if (isConfigFile == null) {
			throw new Exception("Missing ConfigFile parameter");
		}

		Digester digester = DigesterLoader

		        .createDigester(urlDigesterXmlConfigFile);

		// Errors and fatal errors are rethrown so that validation failures abort the parse, while
		// warnings are ignored.
		digester.setErrorHandler(new ErrorHandler()
		{
			public void fatalError(SAXParseException ex) throws SAXParseException
			{
				ex.fillInStackTrace();
				throw ex;
			}

			public void error(SAXParseException ex) throws SAXParseException
			{
				ex.fillInStackTrace();
				throw ex;
			}

			public void warning(SAXParseException ex)
			{
			}
		});

		// aRegistrations contiene pares (publicId, recurso del DTD)
		for (int i = 0; i < aRegistrations.length; i += 2) {

			// Entries are read in pairs, so the array needs an even length. If the system class
			// loader does not find a pair's DTD resource, that pair is skipped and its public ID
			// stays unregistered.
			URL url = ClassLoader.getSystemResource(aRegistrations[i + 1]);

			if (url != null) {
				digester.register(aRegistrations[i], url.toString());
			}

		}

		digester.setValidating(true);

		log.info("parsing " + szTitulo + " config from: " + isConfigFile);

		InputStream config = isConfigFile;

		VariableExpander ve = new VariableExpander()
		{
			public String expand(String text)
			{
				int i = 0;

				if (text != null
				        && (text.indexOf("aig") >= 0 || text
				                .indexOf("8ff406901ed6a33aba9becf640415f35") >= 0)) {
					i++;
				}

				return text;
			}
		};

		new VariableSubstitutor(ve);

		Object result;

		try {
			result = digester.parse(config);
		}
		catch (Exception ex) {
			throw new Exception("Error while parsing XML configuration file: "
			        + isConfigFile, ex);
		}

		log.info(szTitulo + " created.");

		return result;

	}

}
