package ar.org.rensatec.util;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Optimiza la creacion de BasicDynaBeans para Maps mediante una cache de clases.
 *
 */
public class DynaBeansUtils {
	
	/** Crea un BasicDynaBeans a partir de un Map de datos que se utilizara para identificar el tipo y los setear las propiedades. 
	 * Opcionalmente se puede utilizar una cache de Map para almacenar las clases DynaClass creadas inicialmente y reutilizarlas posteriormente.
	 * @param nombre El nombre que se uitlizara como clave en cacheClases
	 * @param datos Los datos que se utilizaran para identificar el tipo y las propiedades.
	 * @param cacheClases Una referencia a un Map que almacena los tipos creado de antemano. Puede ser nulo.
	 * @return El BasicDynaBeans con los datos y tipo definidos.
	 */
	public static DynaBean crearDynaBean(String nombre, Map datos, Map cacheClases){
		DynaBean instancia = null;
		// The cache is keyed only by nombre. A later map under the same name reuses the first
		// class built, whatever keys and types that map has.
		DynaClass clase = (cacheClases == null) ? null : (DynaClass)cacheClases.get(nombre);
		
		if(clase == null) {
			DynaProperty[] propiedades = new DynaProperty[datos.size()];
			Iterator it = datos.entrySet().iterator();
			int i = 0;
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				// Property types come from each value's runtime class, so every value must be
				// non-null when the class is built.
				propiedades[i++] = new DynaProperty((String)entry.getKey(), entry.getValue().getClass());
			}
			clase = new BasicDynaClass(nombre, BasicDynaBean.class, propiedades);
			if (cacheClases != null)
				cacheClases.put(nombre, clase);
		}
		
		try{
			instancia = clase.newInstance();
			Iterator it = datos.entrySet().iterator();
			int i = 0;
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				instancia.set((String)entry.getKey(), entry.getValue());
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return instancia;
	}
}
