/*
 * Spells out a whole number of up to nine digits in Spanish words, and an amount string with an
 * optional dot as integer words plus " con " and the decimal digits' words. getWords left-pads the
 * number to nine digits and reads it as three groups of three, for millions, thousands and units.
 * Each nonzero group goes through tercia, which builds hundreds, tens and units from the lookup
 * helpers unidades, teens and tens. getImporteEnLetras splits the string at the first dot and
 * passes each side through getWords.
 */
package ar.org.rensatec.util;

/*******************************************************************
Clase para la conversion de numeros a palabras, para ser usado en
el idioma espanol.
********************************************************************/
public class SpanishDecimalFormat {

  /*--------------------------------------------------------------*/
  private static String unidades(int x) {
    // Digit 1 maps to the short form "un", which fits before "millón", "mil" or as "veintiun";
    // getWords adds the final "o" when the whole text ends in "un". Anything outside 0..9 yields
    // "".
    String s;
    switch(x) {
      case 0: 	s = "cero";break;
      case 1: 	s = "un";break;
      case 2: 	s = "dos";break;
      case 3: 	s = "tres";break;
      case 4: 	s = "cuatro";break;
      case 5: 	s = "cinco";break;
      case 6: 	s = "seis";break;
      case 7: 	s = "siete";break;
      case 8: 	s = "ocho";break;
      case 9: 	s = "nueve";break;
      default:	s = "";
    }
    return s;
  }

  /*--------------------------------------------------------------*/
  private static String teens(int x) {
    // Indexed by the units digit of 10 to 15 only; 16 to 19 are built in tercia as "diez y" plus
    // the unit.
    String s;
    switch(x) {
        case 0: 	s = "diez";break;
        case 1: 	s = "once";break;
        case 2: 	s = "doce";break;
        case 3: 	s = "trece";break;
        case 4: 	s = "catorce";break;
        case 5: 	s = "quince";break;
        default:	s = "";
    }
    return s;
  }


  /*--------------------------------------------------------------*/
  private static String tens(int x) {
    String s;
    switch(x) {
        case 1: 	s = "diez";break;
        case 2: 	s = "veinte";break;
        case 3: 	s = "treinta";break;
        case 4: 	s = "cuarenta";break;
        case 5: 	s = "cincuenta";break;
        case 6: 	s = "sesenta";break;
        case 7: 	s = "setenta";break;
        case 8: 	s = "ochenta";break;
        case 9: 	s = "noventa";break;
        default:	s = "";
    }
    return s;
  }

  /*--------------------------------------------------------------*/
  private static String tercia(int num) {
      String resultado="";
      String prefix="";
      String numero = String.valueOf(num);
    	String ceros="000";
    	/*completar con ceros*/
    	numero = ceros.substring(numero.length())+numero;

    	int centena=Integer.parseInt(numero.charAt(0)+"");
    	int decena=Integer.parseInt(numero.charAt(1)+"");
    	int unidad=Integer.parseInt(numero.charAt(2)+"");

      if (centena==0) {					//Centena=0
      		if (decena==0) {				//A ... B=0
      			resultado=unidades(unidad);	//		 +unidad
      		}else if (decena==1) {			//		 =1, +teen
      			if (unidad>=0 && unidad<=5) {				// ... C=0-5
      				resultado=teens(unidad);	//			+teen
      			}else if (unidad>=6 && unidad<=9)
      					{								// ... C=6-9
								// E.g. 17 gives "diez y siete".
								resultado=tens(decena) + " y " + unidades(unidad); //	decena + unidad
							}
						else { resultado = ""; }
      		}else if (decena==2) {		// Decena=2
      			if (unidad==0) {			// ... Unid=0
      				resultado="veinte";		// Resultado: veinte
      			}else if (unidad>0 && unidad<=9)
      					{						// ... Unid=1-9
      					  // E.g. 21 gives "veintiun", later completed to "veintiuno" by getWords
      					  // if it ends the text.
      					  resultado="veinti"+unidades(unidad);	// veinti unidad
      				}
      				else { return "";}
      		}else if (decena>=3 && decena<=9) {		//Decena=3-9
      			if (unidad==0) {					// ... Unidad=0
      				resultado=tens(decena);			//Resultado: Tens
      			}else if (unidad>=1 && unidad<=9)	{ // ... Unid=1-9
      				resultado=tens(decena)+" y "+unidades(unidad);	//Resultado: tens + unidad
      				}
      				else { return "";}
      		}
      		else { return ""; }
	} else if (centena==1) {						//Centena=1
      		if (decena==0) {									//A ... B=0
      			if (unidad==0) {							// ... Unid=0
      				resultado="cien";				// Cien
      			} else if (unidad>0 && unidad<=9) {			// ... Unid=1-9
      				// E.g. 101 gives "ciento un".
      				resultado="ciento "+unidades(unidad);	//Resultado: Ciento + unidad
      				}
      				else { return ""; }
			} else if (decena==1) {							//A ... B=1
      			if (unidad>=0 && unidad<=5) {				// ... C=0-5
      				resultado="ciento "+teens(unidad);	//Resultado: Ciento + teen
      			} else if (unidad>=6 && unidad<=9) {		//... C=6-9
      				resultado="ciento "+tens(decena)+" y "+unidades(unidad);	//Resultado: Ciento + tens + unidad
      				}
      				else { return ""; }
			} else if (decena==2) {									//Decena=2
   				if (unidad==0) {									// ... Unidad=0
   					resultado="ciento veinte";						//Resultado: ciento veinte
   				} else if (unidad>0 && unidad<=9) {					// ... Unid=1-9
   					resultado="ciento veinti"+unidades(unidad);	//Resultado: ciento veinti + unidad
   				}
   				else { return ""; }
			} else if (decena>=3 && decena<=9) {				//Decena=3-9
				if (unidad==0) {								// ... Unidad=0
					resultado="ciento "+tens(decena);			//Resultado: ciento + tens
				} else if (unidad>0 && unidad<=9) {				// ... Unid=1-9
					resultado="ciento "+tens(decena)+" y "+unidades(unidad);	//ciento + tens + unidad
				}
				else { return ""; }
			}
			else { return ""; }
	} else if (centena>=2 && centena<=9) {							//Centena=2-9
 		// Five, seven and nine hundreds are irregular; the rest join unidades with "cientos ",
 		// e.g. 2 gives "doscientos ". The prefix keeps a trailing space, so 200 returns
 		// "doscientos ".
 		if (centena==5) { prefix="quinientos ";
 			}else if (centena==7) { prefix="setecientos ";
 				}else if (centena==9) { prefix="novecientos "; }
					else { prefix = unidades(centena)+"cientos ";}
	 	if (decena==0) {				//A ... B=0
 			if (unidad==0) {			//	 ... C=0
 				resultado=prefix; 		//	solo la centena
 			} else if (unidad>0 && unidad<=9)
	 				{resultado=prefix+unidades(unidad);}
	 				else {return "";}
	 	} else if (decena==1) {		//A ... B=1
 			if (unidad>=0 && unidad<=5) {
 					resultado=prefix+teens(unidad);
 			} else if (unidad>=6 && unidad<=9)
 				{ resultado=prefix+tens(decena)+" y "+unidades(unidad);	}
 				else { return ""; }
	 	} else if (decena==2) {		// A ... B=2
	 		if (unidad==0) { resultado=prefix+"veinte"; }
	 		else if (unidad>0 && unidad<=9)
	 			{ resultado=prefix+"veinti"+unidades(unidad); }
	 			else { return ""; }
	 	} else if (decena>=3 && decena<=9) {	// Decena=3-9
	 		if (unidad==0) { resultado=prefix+tens(decena);	}
	 		else if (unidad>0 && unidad<=9)
	 				{ resultado=prefix+tens(decena)+" y "+unidades(unidad); }
	 				else { return ""; }
	 	}
	 	else { return ""; }
	}
	else { return "";}
  	return resultado;
  }

	/*--------------------------------------------------------------*/
	public synchronized static String getWords(long num) {
		String result="";
		String ceros="000000000";

		String numero= String.valueOf(num);/** num pasado como parametro **/
    // Precondition: num has at most nine digits and no sign. E.g. 1234567 becomes "001234567",
    // giving groups 1, 234 and 567.
    numero = ceros.substring(numero.length())+numero;

		for (int i=0; i<=6; i+=3)
		{
	  	int trio=Integer.parseInt(numero.charAt(i)+"" + numero.charAt(i+1) + "" + numero.charAt(i+2)+"");
	  	// Zero groups add nothing, so 1000000 yields "un millón " with no thousands or units
	  	// words.
	  	if (trio!=0)
	  	{
	  		String res=tercia(trio);
	  		if (i==0)
	  		{
	  			// Among nonzero groups, only a group of 1 makes tercia start with "un", so that
	  			// case takes the singular.
	  			if (res.startsWith("un")) { result=res+" mill\u00f3n "; }
	  			else { result=res+" millones "; }
	  		} else if (i==3){
		  			// A thousands group of 1 gives "un mil ", e.g. 1200 gives "un mil doscientos
		  			// ".
		  			result=result+res+" mil "; }
		  			else if (i==6) { result=result+res; }
		}
		}
		// Only the units group can end the text in "un", since the other groups append a suffix;
		// e.g. 21 becomes "veintiuno", 1 becomes "uno".
		if (result.endsWith("un")) { result=result+"o"; }
		// Every group was zero, which happens only for 0.
		if (result.equals("")) { result="cero"; }
		return result;
	}
	/*-------------------------------------------------------------*/
	/** El string importe deberia ser del estilo: "1200.89" o "13" **/
	/*-------------------------------------------------------------*/

	public static String getImporteEnLetras(String importe) {

		String parte_entera="";
		String parte_decimal="";
		String parte_decimal_text="";
		boolean tiene_parte_decimal = false;

		// Only the first dot splits the string, and the integer part is converted after the
		// decimals but placed first.
		int punto= importe.indexOf(".");
		if (punto != -1) { tiene_parte_decimal=true; }

		if (tiene_parte_decimal) {

			parte_entera= importe.substring(0,punto);

			/*--------------------------------------------------------*/
			/*separo y convierto a letra los decimales que puedan haber*/
			/*--------------------------------------------------------*/

			parte_decimal= importe.substring(punto+1, importe.length());

			// The decimals are read as a number, so leading zeros drop out: "05" and "5" both give
			// "cinco", while "50" gives "cincuenta".
			parte_decimal_text=getWords( Long.parseLong( parte_decimal));
			parte_decimal_text = " con " + parte_decimal_text;

		} else {
			parte_entera = importe;
		}

		String texto_entero=getWords(Long.parseLong(parte_entera));
		return texto_entero+parte_decimal_text;
	}
}
