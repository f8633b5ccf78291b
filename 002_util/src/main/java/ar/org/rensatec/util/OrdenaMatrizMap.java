/*
 * Sorts a list of maps by a configurable list of keys and prints the rows to standard output. The
 * key list, set from a pipe-separated string or given directly, is passed to ComparatorMap.
 * ordenar then runs the rows through a TreeSet with that comparator. main builds sample rows,
 * prints them, sorts by nroDoc, nombre, descTipoDoc and cuil, and prints them again.
 */
package ar.org.rensatec.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class OrdenaMatrizMap{

    /**
     * Holds the keys in priority order for the comparator; it is empty until set.
     */
    List list = null;
    String separator = "|";

    /**
     * Splits on |, skipping empty tokens, and trims each key, so "nroDoc | nombre" gives two keys.
     */
    public void setOrderList(String listPiped){
        list = new Vector();
        StringTokenizer st = new StringTokenizer(listPiped,separator);
        while(st.hasMoreTokens()){
            list.add(st.nextToken().trim());
        }

    }
    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setOrderList(List list){
        this.list = list;
    }

    public OrdenaMatrizMap(){
        list = new Vector();
    }


    public Vector getMatriz(){
        Vector matriz = new Vector();

        Map reg = null;

        reg = new HashMap();
        reg.put("nombre","Perez Martin");
        reg.put("descTipoDoc","DNI");
        reg.put("nroDoc","30123456");
        reg.put("cuil","20301234565");
        matriz.add(reg);

        reg = new HashMap();
        reg.put("nombre","Perez Laura");
        reg.put("descTipoDoc","DNI");
        reg.put("nroDoc","31123456");
        reg.put("cuil","27311234566");
        matriz.add(reg);

        reg = new HashMap();
        reg.put("nombre","Perez Pablo");
        reg.put("descTipoDoc","CI");
        reg.put("nroDoc","12123456");
        reg.put("cuil","20301234565");
        matriz.add(reg);


        return matriz;
    }

    /**
     * Returns a new Vector in comparator order. Rows that the comparator ranks equal collapse into
     * one, since a TreeSet keeps a single element for equal keys.
     */
    public  List ordenar (List matriz){
        TreeSet tree = new TreeSet(new ComparatorMap(list));
        tree.addAll(matriz);
        Iterator iter = tree.iterator();
        matriz = new Vector();
        while(iter.hasNext()){
            matriz.add(iter.next());
        }
        return matriz;

    }


    /**
     * Prints key=value pairs for each row in that map's own iteration order, which for HashMap is
     * unspecified.
     */
    public void  mostrarMatrizMap(List matriz){
        Map reg = null;
        Set claves = null;
        Iterator it = null;
        String claveValue = "";
        for(int i=0; i<matriz.size(); i++){
            reg = (Map)matriz.get(i);
            claves = reg.keySet();
            it = claves.iterator();
            while(it.hasNext()){
                claveValue = (String)it.next();
                System.out.print(claveValue+"="+reg.get(claveValue) + "|");
            }
            System.out.println("");
        }
    }

    public static void main(String[] args){

        System.out.println("Comienza el proceso");
        OrdenaMatrizMap ord = new OrdenaMatrizMap();
        List matriz = ord.getMatriz();

        System.out.println("Matriz original");
        ord.mostrarMatrizMap(matriz);

        System.out.println("Matriz ordenada");
        ord.setOrderList("nroDoc|nombre|descTipoDoc|cuil");
        matriz= ord.ordenar(matriz);
        ord.mostrarMatrizMap(matriz);


        System.out.println("Fin del proceso");
    }

}
