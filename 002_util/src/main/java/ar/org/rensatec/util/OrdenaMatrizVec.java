package ar.org.rensatec.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

 public class OrdenaMatrizVec{
	
	/**
	 * Column indexes written as strings, in the order they are passed to ComparatorVec.
	 */
	List list = null;
	String separator = "|";
	
	public void setOrderList(String listPiped){
		list = new Vector();
		StringTokenizer st = new StringTokenizer(listPiped,separator);
		while(st.hasMoreTokens()){
			list.add(st.nextToken().trim());
			}

	}
	public void setOrderList(List list){		
		this.list = list;
	}

	/**
	 * By default only column "0" is given to the comparator.
	 */
	public OrdenaMatrizVec(){
		list = new Vector();
		list.add("0");
	} 	
	
	
	public Vector getMatriz(){
		Vector fila = null;
		Vector matriz = new Vector();
		
		// 1 
		fila = new Vector();
		fila.add("00");
		fila.add("");
		fila.add("");
		fila.add("DNI");
		fila.add("DNI");
		fila.add("");
		matriz.add(fila);

		// 2
		fila = new Vector();		
		fila.add("01");
		fila.add("");
		fila.add("");
		fila.add("DNI");
		fila.add("DNIAUX");
		fila.add("");
		matriz.add(fila);

		// 3
		fila = new Vector();		
		fila.add("26");
		fila.add("");
		fila.add("");
		fila.add("LC");
		fila.add("Libreta Cívica");
		fila.add("");
		matriz.add(fila);

		// 4
		fila = new Vector();		
		fila.add("25");
		fila.add("");
		fila.add("");
		fila.add("LE");
		fila.add("Libreta de enrolamiento");
		fila.add("");
		matriz.add(fila);

		// 5
		fila = new Vector();		
		fila.add("01");
		fila.add("");
		fila.add("");
		fila.add("CI");
		fila.add("Cédula de identidad (PF)");
		fila.add("");
		matriz.add(fila);

		// 6
		fila = new Vector();		
		fila.add("30");
		fila.add("");
		fila.add("");
		fila.add("Pasaporte");
		fila.add("Pasaporte");
		fila.add("");
		matriz.add(fila);

		// 7
		fila = new Vector();		
		fila.add("31");
		fila.add("");
		fila.add("");
		fila.add("DNI Ext.");
		fila.add("DNI extranjero");
		fila.add("");
		matriz.add(fila);
		
		return matriz;
	}
	
	/**
	 * Returns a new Vector. Rows the comparator reports equal collapse into one, because a TreeSet
	 * holds them.
	 */
	public  List ordenar (List matriz){
		
		TreeSet tree = new TreeSet(new ComparatorVec(list));
		tree.addAll(matriz);
		Iterator iter = tree.iterator();
		matriz = new Vector();
		while(iter.hasNext()){
			matriz.add(iter.next());
		}
		return matriz;
		
	}
	
	/**
	 * Converts to Vector rows, sorts them, and converts back. An empty m gives null. Rows shorter
	 * than the widest come back padded with null.
	 */
	public String[][] ordenarRtaStr(String[][] m){		
		List vec = unWrapVector(m);
		vec= ordenar(vec);
		String[][] rta= wrapVector((Vector)vec);
		return rta;
	}
	
	/**
	 * Each row is copied into its own Vector. A null m or a null row throws.
	 */
	public List unWrapVector(String[][] res){
		
		List rta = new Vector();
		List row = null;
		for(int i=0; i<res.length; i++){
			row = new Vector();
			for(int j=0; j<res[i].length; j++){
				row.add(res[i][j]);
			}
			rta.add(row);
		}		
		return rta;
	}
	
	/** * Convierte un Vector de Vector en una matriz de String * * @param v Vector 
	 * de Vector, cada Vector corresponde a una fila. Las filas no necesariamente 
	 * deben tener el mismo tamaño. Una matriz de String que mantiene los datos del 
	 * Vector de entrada, correspondiendo cada fila del Vector con cada fila de la matriz. 
	 * El tamaño de la matriz se ajusta al tamaño máximo de las filas del Vector */
	public String[][] wrapVector(Vector v){
		// Returns null for an empty Vector or on any exception, such as a row that is not a
		// Vector, or a non-String element, which copyInto rejects. Rows of sizes 2 and 3 give a
		// 2x3 array with res[0][2] null.
		String[][] res;
		int nrows=0;
		try {
			nrows = v.size(); // por precaución trataremos de averiguar el tamaño máximo entre las filas
			int ncolsmax = 0;
			int ncols = 0;
			
			for (int i=0; i<v.size(); i++) {
				ncols = ((Vector)v.elementAt(i)).size(); // obtener el tamaño 
				if (ncols > ncolsmax) ncolsmax = ncols; 
			} 
			ncols = ncolsmax; // ajustar la matriz según ese tamaño máximo 
			res = new String[nrows][ncols]; // crear matriz y copiar los datos del Vector
			Enumeration e = v.elements(); 
			for (int i=0; e.hasMoreElements(); i++) { 
				Vector row = (Vector) e. nextElement(); 
				row.copyInto(res[i]); 
			}
		}catch (Exception e) { 
			return null;
		} 
		return (nrows > 0)?res:null;
	}
	
	/**
	 * Every row must be a Vector. Other row types throw ClassCastException.
	 */
	public void mostrarMatriz(List matriz){
		Vector fila = null;
		for(int i=0; i<matriz.size(); i++){
			fila = (Vector)matriz.get(i);		
			for(int j=0; j<fila.size(); j++){
				System.out.print(fila.get(j)+ "|");
			}
			System.out.println("");				 
		}
	
	}
	
	public static void main(String[] args){
		
		System.out.println("Comienza el proceso");		
		OrdenaMatrizVec ord = new OrdenaMatrizVec();
		List matriz = ord.getMatriz();
		
		System.out.println("Matriz original");
		ord.mostrarMatriz(matriz);
		System.out.println("");
		System.out.println("Matriz ordenada");		
		ord.setOrderList("3|0");
		matriz= ord.ordenar(matriz);
		ord.mostrarMatriz(matriz);
		System.out.println("Fin del proceso");		
	}
	
}
