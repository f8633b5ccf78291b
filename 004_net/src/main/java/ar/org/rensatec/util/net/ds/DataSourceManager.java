package ar.org.rensatec.util.net.ds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: DataSourceManager</p>
 * <p>Description: Clase que se encarga de inicializar los Data Sources y de proveer de estos a las aplicaciones.</p>
 * 
 */
public class DataSourceManager {

	/**
	 * Obtener el logger para esta clase.
	 */
	private static final Log log = LogFactory.getLog(DataSourceManager.class);
	
	/**
	 * Hashtable con los Data Sources inicializados.
	 */
	private static Hashtable htblDS = new Hashtable();
	
	public DataSourceManager() {
		
	}
	
	/**
	 * Metodo de inicializacion de los Data Sources.
	 * @param dataSourceFilename - Archivo con la configuracion de los Data Sources.
	 */
	public static synchronized boolean init(String dataSourceFilename){
		// Every failure is logged rather than thrown. Data sources that initialise before a later
		// one throws stay registered.
		int cantDSs = -1;
		
		try {
			DSDigesterFactory dsFact = new DSDigesterFactory();
			
			Vector vecDS = dsFact.parseDataSources(dataSourceFilename);
			Enumeration enumeration = vecDS.elements();
			while (enumeration.hasMoreElements()) {
				IDataSource ids = (IDataSource)enumeration.nextElement();
				// A data source whose init returns false is left out, so getDataSource returns
				// null for its name.
				boolean initOk = ids.init();
				if (initOk) {
					htblDS.put(ids.getName(), ids);
					log.debug("DataSource "+ids.getName()+" inicializado OK!");
				}
				else
					log.error("Error inicializando el DataSource: "+ids.getName());
			}
		}
		catch (Exception e) {
			log.error("Error inicializando los DataSources desde: " + dataSourceFilename, e);
		}
		
		if ((cantDSs = htblDS.size()) > 0)
			log.info("Se inicializaron " + cantDSs + " DataSources desde " + dataSourceFilename);
		else
			log.error("NO se inicializaron DataSources desde: " + dataSourceFilename);
		
		// The result reflects the total held in the table, including data sources from earlier
		// init calls, not only this file.
		if (cantDSs > 0) 
			return true;
		else
			return false;
	}
	
	/**
	 * Metodo que devolvera el Data Source asociado al nombre pedido.
	 * @param dsName - Nombre del Data Source original.
	 * @return IDataSource - DS para utilizar en la invocacon a los diferentes servicios.
	 */
	public static IDataSource getDataSource(String dsName) {
		// This lookup is not synchronized with init; Hashtable's own locking keeps each get
		// consistent.
		return (IDataSource)htblDS.get(dsName);
	}
}
