package ar.org.rensatec.util.net.ds;

import ar.org.rensatec.util.net.NetException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.ObjectPoolFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

/**
 * 
 * Implementación del <b>data-source</b> mediante un <b>pool</b> de objetos.
 * <br/>
 * Es una clase abstracta cuya subclases pueden hacer un override de 
 * {@link PoolDataSource#initFactory(PoolableObjectFactory)} o de 
 * {@link PoolDataSource#init(PoolableObjectFactory)}.
 * <br/>
 * El pool de objetos se crea inicializando un subobjeto de clase 
 * implementante de {@link PoolableObjectFactory}.
 *  
 */
public abstract class PoolDataSource extends AbstractDataSource {
	
	private static final Log log = LogFactory.getLog(PoolDataSource.class);
	
    /* datos para la fabrica de pools */
    /** Controls the maximum number of objects
	 *  (per key if using a KeyedObjectPoolFactory).
	 * A negative value indicates no limit.
	 */
    private int maxActive;
	
	/** Controls the maximum number of objects that can sit idle in the pool at
	 * any time.  When negative no limit exists.
	 */
    private int maxIdle;
	
	/** Controls the minimum number of objects that should sit idle in the pool.
	 */
    private int minIdle;
	
	/** Controls the action to take when there are more than maxActive objects
	 * in the pool and {@link ObjectPool#borrowObject} is invoked.
	 * @see GenericObjectPool#WHEN_EXHAUSTED_BLOCK
	 * @see GenericObjectPool#WHEN_EXHAUSTED_FAIL
	 * @see GenericObjectPool#WHEN_EXHAUSTED_GROW
	 */
    private byte whenExhaustedAction;
	
	/** Controls the maximum time the pool will wait (if there are no
	 * available objects) before throwing
	 * {@link NoSuchElementException}
	 */
	private long maxWait;
	
	/**
	 * <code>true</code> means <code>borrowObject</code>
	 * validates objects before handing them out.
	 */
	private boolean testOnBorrow;
	/**
	 * <code>true</code> means <code>returnObject</code>
	 * validates objects in passing back into the pool.
	 * Defaults to <code>false</code>.
	 */
	private boolean testOnReturn;
	/**
	 * The number of milliseconds to sleep between runs of the
	 * idle object evictor thread. When non-positive, no idle
	 * object evictor thread will be run.
	 */
	private int timeBetweenEvictionRuns;
	/**
	 * The number of objects to examine during each run of the
	 * idle object evictor thread (if any).
	 */
	private int numTestPerEvictionRun;

	/**
	 * The minimum amount of time an object must sit idle in the pool
	 * before it is eligable for eviction by the idle object evictor
	 * (if any - if timeBetweenEvictionRunsMillis <= 0, there is
	 * no idle object evictor). When non-positive, no objects will be
	 * evicted from the pool due to idle time alone.
	 */
	private int minEvictableIdleTime;
	
	/**
	 * <code>true</code> means idle objects are validated
	 * in the eviction process. Defaults to <code>false</code>.
	 */
	private boolean testWhileIdle;
    
    /** Para cuando el objeto pool factory no tiene un nombre de sub-data-source 
     * específico (esto es un pool de un sólo pool).
     */
	private static final String POOL_DFLT = "POOL_DFLT";

    /** Indica si es necesario un nombre de sub-data-source específico al pedir 
     * un {@link #borrowObject()}. (esto es un pool de un sólo pool).
     */
    private boolean requiereSubDataSourceName = false;
    
    /** HashMap de sub-data-source's. 
     */
    private Map hmapPool = Collections.synchronizedMap(new HashMap());
    
	/** Conexiones nuevas */
    private int nCantConexiones = 0;
    
    private ObjectPoolFactory factory = null;
    
    public PoolDataSource() {
		super();
	}
    
	public int getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}
	
	public long getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public int getMinEvictableIdleTime() {
		return minEvictableIdleTime;
	}

	public void setMinEvictableIdleTime(int minEvictableIdleTime) {
		this.minEvictableIdleTime = minEvictableIdleTime;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public int getNumTestPerEvictionRun() {
		return numTestPerEvictionRun;
	}

	public void setNumTestPerEvictionRun(int numTestPerEvictionRun) {
		this.numTestPerEvictionRun = numTestPerEvictionRun;
	}

	public boolean isRequiereSubDataSourceName() {
		return requiereSubDataSourceName;
	}

	/** Este pool requiere un nombre para seleccionar el pool de conexiones de una lista de pooles
	 * @param requiereSubDataSourceName
	 */
	public void setRequiereSubDataSourceName(boolean requiereSubDataSourceName) {
		this.requiereSubDataSourceName = requiereSubDataSourceName;
	}

	public boolean isTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public boolean isTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public int getTimeBetweenEvictionRuns() {
		return timeBetweenEvictionRuns;
	}

	public void setTimeBetweenEvictionRuns(int timeBetweenEvictionRuns) {
		this.timeBetweenEvictionRuns = timeBetweenEvictionRuns;
	}
	
	public byte getWhenExhaustedAction() {
		return whenExhaustedAction;
	}

	public void setWhenExhaustedAction(byte whenExhaustedAction) {
		this.whenExhaustedAction = whenExhaustedAction;
	}
	
	/** Para informar bonito...
	 * @param subDataSourceName
	 * @return
	 */
	private String informaSubDataSourceName(String subDataSourceName) {
		return new StringBuffer(String.valueOf(getName())).append(":").append(subDataSourceName).toString();
	}
	
	/** Instancia el {@link ObjectPoolFactory} que usará el pool del data-source.
     * Devuelve un {@link GenericObjectPoolFactory} con el {@link PoolableObjectFactory} indicado,
     * pudiendo sobreescribirse para que lo devuelva con otros valores.
     * @param objFactory El {@link PoolableObjectFactory} indicado.
     * @return Devuelve el objeto instanciado.
     */
    public ObjectPoolFactory initFactory(PoolableObjectFactory objFactory) {
		return new GenericObjectPoolFactory(objFactory,
				 maxActive,
				 whenExhaustedAction,
				 maxWait,
				 maxIdle,
				 minIdle,
				 testOnBorrow,
				 testOnReturn,
				 timeBetweenEvictionRuns,
				 numTestPerEvictionRun,
				 minEvictableIdleTime,
				 testWhileIdle);
	}
	
    /** Inicializa el data-source creando uno o varios pooles de data-sources.<br>
     * Crea un pool por defecto {@link #POOL_DFLT} si no necesita un sub-data-source específico, 
     * (un pool de un sólo pool). Los otros sólo se crean cuando se solicitan con {@link #borrowObject(String)}.
     * <br>
     * Para crear primero crea el {@link ObjectPoolFactory} con {@link #initFactory(PoolableObjectFactory)}.
     * @param objFactory El {@link PoolableObjectFactory} que usará el {@link ObjectPoolFactory}.
	 * @return Devuelve <code>true</code> si fue OK.
	 */
	public boolean init(PoolableObjectFactory objFactory) {
        boolean ok = false;
        // Every pool of this data-source comes from this one factory, so the settings read by
        // initFactory must be set before init; changing them afterwards affects no pool.
        factory = initFactory(objFactory);
        ok = (factory != null);
        if (ok) {
        	// In single-pool mode the default pool is created eagerly here; in named mode no pool
        	// exists until borrowObject(String) asks for a name.
        	if (!isRequiereSubDataSourceName())
        		hmapPool.put(POOL_DFLT, factory.createPool());
        }
        else
        	log.error("No se pudo crear el GenericObjectPoolFactory");
		return ok;
	}
	
	/** Devuelve el {@link ObjectPoolFactory} con el que se crean los pooles de sub-data-source.
     * @param subDataSourceName El nombre de sub-data-source.
     * @return Devuelve el {@link ObjectPoolFactory} creado en {@link #init(PoolableObjectFactory)}.
     * @throws NetException Si se requiere un nombre de sub-data-source y no se indicó.
     */
	protected ObjectPoolFactory getFactory(String subDataSourceName) throws NetException {
		// A null name is rejected only in named mode; in single-pool mode the name is ignored and
		// the shared factory is returned.
		if (isRequiereSubDataSourceName() && (subDataSourceName == null))
			throw new NetException("Falta el par\u00e1metro 'subDataSourceName' y es obligatorio!");
	    return factory;
	}

    /** Pide un objeto {@link Object} al pool del sub-data-source llamando a {@link ObjectPool#borrowObject}.<br>
     * Si se requiere un nombre de sub-data-source y su pool no existe, lo crea.
     * @return Devuelve <code>null</code> si se lanzó {@link NoSuchElementException}, 
     * es decir, hay un error de disponibilidad (ya no hay más).
     * @throws NetException
     */
	public Object borrowObject(String subDataSourceName) throws NetException {
		Object obj = null;
        String dsname = null;
		// A null name maps to POOL_DFLT only in single-pool mode; in named mode it fails in
		// getFactory.
		if (subDataSourceName == null && !isRequiereSubDataSourceName())
			subDataSourceName = POOL_DFLT;
	    dsname = informaSubDataSourceName(subDataSourceName);
	    try {
            ObjectPool pool;
            // Pools are created lazily only in named mode; in single-pool mode a missing key (for
            // example an unknown name) falls through to the null-pool error below. The check and
            // the put go together, so two threads asking for a new name share one pool.
            synchronized (hmapPool) {
                pool = (ObjectPool)hmapPool.get(subDataSourceName);
                if (pool == null) {
                    if (isRequiereSubDataSourceName()) {
                        pool = getFactory(subDataSourceName).createPool();
                        hmapPool.put(subDataSourceName, pool);
                    }
                }
            }
	        if (pool == null)
	            throw new NetException(new StringBuffer("Objeto pool [").append(dsname).append("] nulo").toString());
	            
	        obj = pool.borrowObject();
		    log.info(new StringBuffer("obj=").append(obj).append(" obtenido exitosamente del pool [").append(dsname).append("]").toString());
	    } catch (NoSuchElementException e) {
		    // error de disponibilidad
		    log.error(new StringBuffer("Ya no hay objetos en el pool (exhausted) [").append(dsname).append("]: ").append(e.getMessage()).toString(), e);
            obj = null;
        } catch (Exception e) {
            // error
		    log.error(new StringBuffer("Error pool [").append(dsname).append("]: ").append(e.getMessage()).toString(), e);
		    throw new NetException(e);
		}
		// This counter is incremented after a successful borrow and also after an exhausted one
		// that returns null; it never counts returns.
		nCantConexiones++;
        return obj;
    }
	
    /** Devuelve un objeto {@link Object} para que el pool lo reutilice llamando a {@link ObjectPool#returnObject},
     * o lo invalida con {@link ObjectPool#invalidateObject}.
     * @param obj El objeto a devolverlo al pool.
     * @param invalidar <code>true</code> para invalidar el objeto.
     * @throws NetException
     */
	public void returnObject(String subDataSourceName, Object obj, boolean invalidar) throws NetException {
		String szAux = null;
        String dsname = null;
        if (subDataSourceName == null)
            subDataSourceName = POOL_DFLT;
        dsname = informaSubDataSourceName(subDataSourceName);
	    try {
            // Returning needs the pool that lent the object; there is no lazy creation here, so an
            // unknown name throws instead of creating an empty pool.
            ObjectPool pool = (ObjectPool)hmapPool.get(subDataSourceName);
            if (pool == null) {
	                throw new NetException(new StringBuffer("Objeto pool [").append(dsname).append("] nulo").toString());
	        }
	        
	        szAux = new StringBuffer("obj=").append(obj).append(" del pool [").append(dsname).append("] ").toString();
	        // Invalidating lets the pool destroy the object through the factory instead of keeping
	        // it for reuse.
	        if (invalidar) {
	            pool.invalidateObject(obj);
				log.error(new StringBuffer(szAux).append("INVALIDADO").toString());
	        }
	        else {
				pool.returnObject(obj);
				log.info(new StringBuffer(szAux).append("REGRESA AL POOL").toString());
	        }
	    } catch (Exception e) {
	        log.error(new StringBuffer("Error pool [").append(dsname).append("]: ").append(e.getMessage()).toString(), e);
	        throw new NetException(e);
	    }
	}

	
	/**
	 * @see org.apache.commons.pool.ObjectPool#getNumActive()
	 */
	public int getNumActive(String subDataSourceName) throws UnsupportedOperationException {
        // Unlike borrow and return, a null name is not mapped to POOL_DFLT here and goes straight
        // to the map lookup.
        ObjectPool pool = (ObjectPool)hmapPool.get(subDataSourceName);
		if (pool == null) {
		    throw new UnsupportedOperationException(new StringBuffer("Objeto pool [").append(informaSubDataSourceName(subDataSourceName)).append("] nulo").toString());
		}
	    return pool.getNumActive();		
	}

	/**
	 * @see org.apache.commons.pool.ObjectPool#getNumIdle()
	 */
	public int getNumIdle(String subDataSourceName) throws UnsupportedOperationException {
        ObjectPool pool = (ObjectPool)hmapPool.get(subDataSourceName);
		if (pool == null) {
		    throw new UnsupportedOperationException(new StringBuffer("Objeto pool [").append(informaSubDataSourceName(subDataSourceName)).append("] nulo").toString());
		}
	    return pool.getNumIdle();		
	}

	/**
	 * @throws NetException
	 * @see org.apache.commons.pool.ObjectPool#clear()
	 */
	public void clear(String subDataSourceName) throws NetException {
        ObjectPool pool = (ObjectPool)hmapPool.get(subDataSourceName);
		if (pool == null) {
		    throw new NetException(new StringBuffer("Objeto pool [").append(informaSubDataSourceName(subDataSourceName)).append("] nulo").toString());
		}
		try {
			pool.clear();
		} catch (Exception e) {
			throw new NetException(e);
		}		
	}

	/** Cierra el pool del sub-data-source indicado.
	 * @see org.apache.commons.pool.ObjectPool#close()
	 */
	public void destroy(String subDataSourceName) {
		// Close failures are printed and swallowed. The pool leaves the map, so a later borrow
		// with the same name creates a new one.
		try {
            ObjectPool pool = (ObjectPool)hmapPool.remove(subDataSourceName);
			if (pool == null) {
                log.error(new StringBuffer("Objeto pool [").append(informaSubDataSourceName(subDataSourceName)).append("] nulo").toString());
                return;
			}
			pool.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}


    /** Pide un objeto para usarlo. Éste será el de un pool creado con {@link #POOL_DFLT}.
     * @see #borrowObject(String)
     */
    public Object borrowObject() throws NetException {
		// In named mode there is no default pool, so the no-name variants refuse to run rather
		// than touch POOL_DFLT.
		if (isRequiereSubDataSourceName())
			throw new NetException("Se requiere un nombre de subDataSource (pool de pooles)");
	    return borrowObject(POOL_DFLT);
    }

    /** Devuelve un objeto para que luego lo use otro. Éste será el de un pool creado con {@link #POOL_DFLT}.
     * @param obj El objeto a devolverle al ObjectPool.
     * @throws NetException
     */
	public void returnObject(Object obj, boolean invalidar) throws NetException {
		if (isRequiereSubDataSourceName())
			throw new NetException("Se requiere un nombre de subDataSource (pool de pooles)");
		returnObject(POOL_DFLT, obj, invalidar);
	}
	
	/**
	 * @see org.apache.commons.pool.ObjectPool#getNumActive()
	 */
	public int getNumActive() throws UnsupportedOperationException {
		if (isRequiereSubDataSourceName())
			throw new UnsupportedOperationException("Se requiere un nombre de subDataSource (pool de pooles)");
	    return getNumActive(POOL_DFLT);		
	}

	/**
	 * @see org.apache.commons.pool.ObjectPool#getNumIdle()
	 */
	public int getNumIdle() throws UnsupportedOperationException {
		if (isRequiereSubDataSourceName())
			throw new UnsupportedOperationException("Se requiere un nombre de subDataSource (pool de pooles)");
	    return getNumIdle(POOL_DFLT);
	}

	/**
	 * @throws NetException
	 * @see org.apache.commons.pool.ObjectPool#clear()
	 */
	public void clear() throws NetException {
		if (isRequiereSubDataSourceName())
			throw new NetException("Se requiere un nombre de subDataSource (pool de pooles)");
	    clear(POOL_DFLT);
	}

	/**
	 * @see org.apache.commons.pool.ObjectPool#close()
	 */
	public void destroy() {
		// Unlike the other no-name variants this one only logs and continues; in named mode
		// POOL_DFLT normally has no pool, so the next call just logs a null pool.
		if (isRequiereSubDataSourceName())
			log.error("Se requiere un nombre de subDataSource (pool de pooles)");
        destroy(POOL_DFLT);
	}

}
