package ar.org.rensatec.util;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Comparador de MAP's que ordena por los valores de un campo indicados por un
 * List de String.
 * 
 */
public class ComparatorMap implements Comparator {

	List list = null;

	public void setOrderList(List list) {

		this.list = list;

	}

	public ComparatorMap(List listIndice) {
		this.list = listIndice;
	}

	/**
	 * Compares the String values of the listed keys in list order; the first difference decides. A
	 * missing value in map1 gives -1 before map2 is looked at, even when both are missing. Fully
	 * equal maps give -1, never 0. Non-String values throw ClassCastException.
	 */
	public int compare(Object map1, Object map2) {

		String clave = "";
		int resComp = 0;
		String elem1 = null;
		String elem2 = null;

		// Se itera sobre las claves del map por las cuales se va a ordenar
		for (int i = 0; i < this.list.size(); i++) {
			// Obtenemos la clave del map cuyo valor se va a comparar.
			clave = ((String) this.list.get(i));
			// Obtiene los 2 valores de los Map para ser comparados
			elem1 = (String) ((Map) map1).get(clave);
			elem2 = (String) ((Map) map2).get(clave);

			if (elem1 == null) {
				// no seguir comparando, devolver q el map1 es menor al map2 si
				// elem es null (ej: map sin la clave buscada)

				resComp = -1;
				return resComp;

			}

			if (elem2 == null) {
				// no seguir comparando, devolver q el map1 es mayor al map2 si
				// elem es null (ej: map sin la clave buscada)

				resComp = 1;
				return resComp;

			}

			// Compara
			resComp = elem1.compareTo(elem2);

			if (resComp != 0) {
				return resComp;
			}
		}

		return -1;
	}

}
