package ar.org.rensatec.util.net.ds;

import ar.org.rensatec.util.net.NetException;

/**
 * <p>Title: IDataSource</p>
 * <p>Description: Interfaz basica de los Data Sources.</p>
 *
 */
public interface IDataSource {

	/**
	 * Devuelve el nombre original del Data Source.
	 */
	public String getName();
	
	/**
	 * Setea el nombre original del Data Source.
	 */
	public void setName(String name);
	
	/**
	 * Metodo de inicializacion para todos los Data Sources.
	 * @return boolean - Devuelve True si la inicializacion fue exitosa.
	 */
	public boolean init() throws NetException;

	/**
	 * Devuelve un Objeto correspondiente al tipo de Conexion manejado por cada DataSource.
	 * 
	 * @param connectionName - Nombre original entre la configuracion de conexiones de este DataSource.
	 * @return Object - Objeto con la referencia a la conexion (segun el DataSource).
	 */
	public Object borrowObject(String connectionName) throws NetException;
	
	/**
	 * Devuelve un Objeto correspondiente al tipo de Conexion manejado por cada DataSource.
	 * 
	 * @return Object - Objeto con la referencia a la conexion (segun el DataSource).
	 * @throws NetException 
	 */
	public Object borrowObject() throws NetException;
	
	/**
	 * Devuelve una conexion a su conection pool de origen para reutilizarla.
	 * @param poolName - Nombre original entre la configuracion de conexiones de este DataSource.
	 * @param poolObj - Objeto con la referencia de la conexion.
	 */
	public void returnObject(String poolName, Object poolObj) throws NetException;
	
	/**
	 * Devuelve una conexion a su conection pool de origen para reutilizarla.
	 * @param poolObj - Objeto con la referencia de la conexion.
	 */
	public void returnObject(Object poolObj) throws NetException;
}
