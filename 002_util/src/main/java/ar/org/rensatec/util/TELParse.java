/*
 * Splits a ten-digit phone string into prefix, characteristic and number, stored at the PREFIJO,
 * CARACTERISTICA and NUMERO indexes, and getTelefono joins the parts back. parse pads the prefix
 * and number with a trailing space, which getTelefono removes by trimming.
 */
package ar.org.rensatec.util;

public class TELParse {

  public static int PREFIJO =0;
  public static int CARACTERISTICA =1;
  public static int NUMERO=2;

  /*-------------------------------------------------------------- */
  public static String getTelefono (String pref, String car, String numero){
    return pref.trim()+car.trim()+numero.trim();
  }
  /*-------------------------------------------------------------- */

  public static String [] parse (String tel) {
    String [] rta;
    rta=new String [3];

    // Only strings of exactly ten characters are split; anything else returns null.
    if ((tel==null) || (tel.length()!=10))
      return null;
    // E.g. "1143210000" gives "11 ", "4321", "0000 ".
    if (tel.startsWith("11")) { // AMBA
      //prefijo
      rta[PREFIJO] = "11 ";
      //caracteristica
      String car = tel.substring(2,6);
      rta[CARACTERISTICA]= car;
      //numero
      String num = tel.substring(6,10);
      rta[NUMERO]= num+" ";
      return rta;
    //si es resto del pais
    }else if ((tel.startsWith("2"))||(tel.startsWith("3"))) {
            //prefijo
            String prefijo = tel.substring(0,3);
            rta[PREFIJO]= prefijo+" ";
            //caracteristica
            String car = tel.substring(3,6);
            rta[CARACTERISTICA]= car;
            //numero
            String num = tel.substring(6,10);
            rta[NUMERO]= num+" ";
            return rta;
        }
    else
      return null;
  }

  /*---------------------------------------------------------*/
  public static void imprimir (String [] rta) {
    if (rta!=null){
      for (int i=0; i<rta.length; i++) {
	      System.out.print (rta[i]+"|");
      }
    }
    else
      System.out.print ("null");
  }
  /*---------------------------------------------------------*/

}
