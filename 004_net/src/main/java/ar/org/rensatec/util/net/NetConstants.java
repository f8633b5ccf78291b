package ar.org.rensatec.util.net;

/**
 * Constantes varias de comunicaciones
 *
 */
public interface NetConstants
{
	/**
	 * Separates items in a list.
	 */
	public final static String SEPARADOR_LISTA= ";";
	/**
	 * Separates the parts of a single item.
	 */
	public final static String SEPARADOR_2PTOS= ":";
}
