package ar.org.rensatec.util;

import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Comparador de vectores que ordena por los valores de un campo indicados por
 * un List de indices en formato de String. La lista de indices se recibe en
 * formato String y se convierte a int en la clase.
 * 
 */
public class ComparatorVec implements Comparator {

	List list = null;

	public void setOrderList(List list) {

		this.list = list;

	}

	/**
	 * With no index list, vectors are ordered by element 0 only.
	 */
	public ComparatorVec() {
		this.list = new Vector();
		this.list.add("0");
	}

	public ComparatorVec(List listIndice) {
		this.list = listIndice;
	}

	/**
	 * Each index is parsed from its String form; a non-numeric entry throws NumberFormatException,
	 * and an index past a vector's size throws ArrayIndexOutOfBoundsException. A null in vec1
	 * gives -1 first, a null in vec2 gives 1. All-equal vectors give -1, never 0.
	 */
	public int compare(Object vec1, Object vec2) {

		int indice = 0;
		int resComp = 0;
		String elem1 = null;
		String elem2 = null;

		// Se itera sobre los lugares donde se encuentran los elementos del
		// vector por los cuales se va a ordenar

		for (int i = 0; i < this.list.size(); i++) {

			// Obtenemos la posición dentro del vector donde se encuentra el
			// valor del cual se va a ordenar por lo se realiza el casteo
			// explicito a int.
			indice = Integer.parseInt((String) this.list.get(i));

			// Obtiene los 2 valores de los vectores para ser comparados
			elem1 = (String) ((Vector) vec1).get(indice);
			elem2 = (String) ((Vector) vec2).get(indice);

			if (elem1 == null) {
				// no seguir comparando, devolver q el vec1 es menor al vec2 si
				// elem es null

				resComp = -1;
				return resComp;

			}

			if (elem2 == null) {
				// no seguir comparando, devolver q el vec1 es mayor al vec2 si
				// elem es null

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
