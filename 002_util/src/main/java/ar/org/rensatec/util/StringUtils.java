package ar.org.rensatec.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Descripcion: utilidades basicas para Strings
 */
public class StringUtils
{
    private static final Log log = LogFactory.getLog(StringUtils.class);
    // constantes de relleno de las que se toma un substring
    protected static final String ZEROS =
    "0000000000000000000000000000000000000000";

    protected static final String BLANKS = "                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   ";

    /**
     * Rellena un entero con ceros a izquierda
     * @param width
     * @param n es el int a rellenar
     */
    public static final String pad(int width, int n)
    {
    	// Output is always exactly width characters: shorter values get left zeros, longer ones
    	// lose their rightmost digits.
    	String texto = Integer.toString(n);
    	// Padding is limited by ZEROS, so a width more than 40 above the digit count throws.
    	int relleno = Math.max(width - texto.length(), 0);
    	// For a negative n the zeros go before the minus sign, so width 5 and -3 give "000-3".
    	return (ZEROS.substring(0, relleno) + texto).substring(0, width);
    }
    /**
     * Rellena un long con ceros a izquierda
     * @param width
     * @param n es el long a rellenar
     */
    public static final String pad(int width, long n)
    {
    	String texto = Long.toString(n);
    	int relleno = Math.max(width - texto.length(), 0);
    	return (ZEROS.substring(0, relleno) + texto).substring(0, width);
    }
    /**
     * Rellena un String con blancos a derecha
     * @param width
     * @param str es el String a rellenar
     */
    public static final String pad(int width, String str)
    {
      int relleno = Math.max(width - str.length(), 0);
      // Longer strings are cut on the right to width; padding is limited by the length of BLANKS.
      return (str + (BLANKS.substring(0, relleno))).substring(0, width);
    }

    /**
     * Agrega a un StringBuffer un string de espacios o caracteres
     * @param sb_param  StringBuffer inicial que puede ser vacio o no
     * @param nStart    Posicion inicial en el StringBuffer en la que se
     * 					 empiezan a escribir los blancos o caracteres
     * @param nEnd      Posicion final en el StringBuffer hasta la que
     *           		 se deben escribir los blancos o caracteres
     * @param carPad    El caracter que se va a escribir
     *
     * @return Devuelve el StringBuffer ya inicializado
     */
    public static final StringBuffer inicializaBuffer(StringBuffer sb_param,
    												  int nStart, int nEnd,
    												  char carPad)
    {
		int i;
		StringBuffer sb = null;

		// With no buffer and no end position there is nothing to size, so null is returned.
		if ((sb_param == null) && (nEnd <= 0))
		    return null;

		/* Crea o agranda el buffer */
		if (sb_param == null)
		{
		    sb = new StringBuffer();
		    // setLength fills the new buffer with null chars before the loop overwrites
		    // nStart..nEnd.
		    sb.setLength(nEnd);
		}
		else
		{
		    sb = sb_param;
		    // The buffer only grows; an nEnd of zero or less means up to its current end.
		    if (nEnd > sb.length())
		        sb.setLength(nEnd);
		    else if (nEnd <= 0)
		        nEnd = sb.length();
		}

		/* Inicializa el buffer desde la posicion dada hasta el final */
		for(i = nStart; i < nEnd; i++)
		    sb.setCharAt(i, carPad);

		/* Devuelve el buffer inicializado */
		return sb;
    }

    /**
     * Agrega a un StringBuffer un string de espacios o caracteres
     * @param sb  	   StringBuffer inicial que puede ser vacio o no
     * @param carPad   El caracter que se va a escribir
     *
     * @return Nada
     */
    public static final void inicializaBuffer(StringBuffer sb, char carPad)
    {
		/* Inicializa el buffer completo */
		inicializaBuffer(sb, 0, -1, carPad);
    }

    /**
     * Puntea un StringBuffer con un String dado
     * @param sb_param StringBuffer inicial que puede ser vacio o no
     * @param nStart   Posicion en el StringBuffer donde se debe colocar
     *				   el String
     * @param nEnd     Posicion mas alla de la cual no se puede llegar
     * 				   si el string es mas largo
     * @param carPad   El caracter que se va a agregar a izquierda o
     * 				   derecha si el String no ocupa todo el espacio desde
     * 				   la posicion dada hasta el final del buffer
     * @param bAlineaIzq  Indica si el String se coloca alineado a la
     * 				      izquierda o a la derecha
     * @param bTrunca     Indica si se trunca el string si es mas largo
     * 					  que el tamanio de la cadena destino
     * @param szData      El String a copiar
     *
     * @return El StringBuffer punteado o null si no se pudo punterar
     */
    public static final StringBuffer paddeaBuffer(StringBuffer sb_param,
    											  int nStart, int nEnd,
    											  char carPad,
    											  boolean bAlineaIzq,
    											  boolean bTrunca,
    											  String szData)
    {
		StringBuffer sb = null;
		String szDataAux = null;

		// The destination range is filled with carPad first, so unused positions hold the pad
		// character after the copy.
		sb = StringUtils.inicializaBuffer(sb_param, nStart, nEnd, carPad);

		/* Solo se copia el String si no es nulo */
		if ((sb != null) && (szData != null))
		{
		    /* Si nEnd <= 0, se asume que es el final del buffer */
		    if (nEnd <= 0)
		        nEnd = sb.length();

		    // Data is trimmed first, so leading or trailing spaces never count toward its length.
		    szDataAux = szData.trim();

		    /* Puede truncar el String o no */
		    int nLenDataAux = szDataAux.length();
		    // Without truncation a string longer than the range makes the method return null
		    // instead of a buffer.
		    if (bTrunca)
		        nLenDataAux = Math.min(szDataAux.length(), nEnd - nStart);

		    /* Si es mas corto del tamanio permitido, escribe el String,
		       caso contrario si es necesario no puede truncar y devuelve
		       nulo el StringBuffer */
		    if (nLenDataAux <= (nEnd - nStart))
		    {
		        if (bAlineaIzq)
		        	/* Alinea a la izquierda */
		            sb.replace(nStart, nStart + nLenDataAux,
		            		   szDataAux.substring(0, nLenDataAux));
		        else
		        	/* Alinea a la derecha */
		            sb.replace(nEnd - nLenDataAux, nEnd,
		            		   szDataAux.substring(szDataAux.length() - nLenDataAux));
		    }
		    else
		    	/* El String es mas largo que el tamanio permitido */
		    	sb = null;
		}

		return sb;
    }


    /**
     * Puntea un String alineado a izq o der
     * @param nAncho   Ancho del String resultante
     * @param caract   El caracter que se va a agregar a izquierda o
     * 				   derecha si el String no ocupa todo el ancho
     * @param bAlineaIzq  Indica si el String se coloca alineado a la
     * 				      izquierda o a la derecha
     * @param bTrunca     Indica si se trunca el string si es mas largo
     * 					  que el tamanio de la cadena destino
     * @param szData      El String a copiar
     *
     * @return El String punteado o null si no se pudo punterar
     */
    public static final String paddear(int nAncho,
    								   char caract,
    								   boolean bAlineaIzq,
    								   boolean bTrunca,
    								   String szData)
    {
    	StringBuffer sb = null;

        // A fresh buffer is used, so nAncho must be above zero or the result is null.
        sb = paddeaBuffer(null, 0, nAncho, caract, bAlineaIzq, bTrunca, szData);
        return sb != null ? sb.toString() : null;
    }

    public static final String paddear(int nAncho, String szData)
    {
        return paddear(nAncho, ' ', true, true, szData);
    }

    public static final String paddear(int nAncho, int nData)
    {
        // Numbers are right-aligned with zeros and never truncated: a value wider than nAncho
        // gives null.
        return paddear(nAncho, '0', false, false, Integer.toString(nData));
    }

    public static final String paddear(int nAncho, long nData)
    {
        return paddear(nAncho, '0', false, false, Long.toString(nData));
    }

    public static final String paddearZ(int nAncho, int nData)
    {
        // Same as paddear but padded with spaces; the Z names spaces, not zeros.
        return paddear(nAncho, ' ', false, false, Integer.toString(nData));
    }

    public static final String paddearZ(int nAncho, long nData)
    {
        return paddear(nAncho, ' ', false, false, Long.toString(nData));
    }

    public static String[][] wrapVector(Vector v)
    {
      String res[][];
      int ncolsmax = 0;
      int nrows, ncols;
      int i;

      try {
        nrows = v.size();
        for (i=0, ncols=0; i<v.size(); i++)
        {
          // The widest row sets the column count; shorter rows leave null in their trailing cells.
          ncols = ((Vector) v.elementAt(i)).size();
          if (ncols > ncolsmax) ncolsmax = ncols;
        }
        ncols = ncolsmax;
        i = 0;
        res = new String[nrows][ncols];

        Enumeration e = v.elements();
        Vector row;
        while (e.hasMoreElements()) {
          row = (Vector)e.nextElement();
          // copyInto throws ArrayStoreException for a non-String element, which the catch blocks
          // do not handle.
          row.copyInto(res[i++]);
        }
      } catch (ClassCastException e) {
        log.debug("wrapVector: ClassCastException");
        return null;
      } catch (ArrayIndexOutOfBoundsException e) {
        log.debug("wrapVector: ArrayIndexOutOfBoundsException");
        return null;
      } catch (NullPointerException e) {
        log.debug("wrapVector: NullPointerException");
        return null;
      }
      // An empty outer vector yields null, not a zero-length array.
      return (nrows > 0) ? res : null;
    }

    /**
     * Convierte un vector de vectores de objetos genericos a un
     * <code>String</code> aray.
     *
     * @param v a <code>Vector</code> with <code>Vectors</code> of <code>Object</code>s in it.
     * For any object it is called toString() unless it is <code>Date</code>.
     * If it is a date then <code>DateUtils.dfDDMMYYYY</code> is used.
     * A <code>null</code> element is replaced by "".
     * @return a <code>String[][]</code> value
     */
    public static String[][] wrapVectorAll(Vector v) {
    	return wrapVectorAll(v, DateUtils.dfDDMMYYYY);
    }

    /**
     * Convierte un vector de vectores de un valor u objetos genericos a un
     * <code>String</code> aray.
     *
     * @param v a <code>Vector</code> with <code>Vectors</code> of <code>Object</code>s in it.
     * 			For any object it is called toString() unless it is <code>Date</code>.
     * 			If it is a date then <code>formatoFechaGenerico</code> is used.
     * 			A <code>null</code> element is replaced by "".
     *
     * @return a <code>String[][]</code> value
     */
    public static String[][] wrapVectorAll(Vector v, DateFormat formatoFechaGenerico) {
      Vector res = new Vector();
      Vector r;
      try {
        for (int i=0; i<v.size(); i++)
        {
          r = (Vector) v.elementAt(i);
          Vector row = new Vector();
          for (int j=0; j<r.size(); j++)
          {
            // Null cells become "", dates use the given format, everything else uses toString, so
            // wrapVector gets only Strings.
            Object o = r.elementAt(j);
            if (o == null)
              row.addElement("");
            else if (o instanceof Date)
              row.addElement(formatoFechaGenerico.format((Date) o));
            else
              row.addElement(o.toString());
          }
          res.addElement(row);
        }
      } catch (ClassCastException e) {
        log.debug("wrapVectorAll: ClassCastException");
        return null;
      } catch (ArrayIndexOutOfBoundsException e) {
        log.debug("wrapVectorAll: ArrayIndexOutOfBoundsException");
        return null;
      } catch (NullPointerException e) {
        log.debug("wrapVectorAll: NullPointerException");
        return null;
      }
      return wrapVector(res);
    }
    
    /**
     * Buscar un reemplazo todas las instancias de la busqueda dada en la
     * cadena de origen por el reemplazo especificado. 
     *  
     * @param cadena_origen
     * @param cadena_busqueda
     * @param cadena_reemplazo
     * @return la cadena con los reemplazos realizados
     */
    public static String replaceAll(String cadena_origen, String cadena_busqueda, String cadena_reemplazo)
    {
        // An empty search string matches at every position without end, so it must not be empty.
        int idx = cadena_origen.indexOf(cadena_busqueda);
        while (idx >= 0)
        {
            cadena_origen = cadena_origen.substring(0, idx) +
            				cadena_reemplazo +
        					cadena_origen.substring(idx + cadena_busqueda.length());
            // continua la busqueda despues del texto reemplazado
            idx = cadena_origen.indexOf(cadena_busqueda, idx + cadena_reemplazo.length());
        }

        return cadena_origen;
    }
}
