package ar.org.rensatec.util.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Implementa todas las caracteristicas que se necesitan para trabajar con recordset 
 * cobol, creando un recordset con campos nombrados y que se puede mover fila por fila.
 * Incorpora alguna capacidad extra relacionada con el acceso a arreglos iterados.
 * El indice numerico del array en verdad es un sufijo en el nombre,
 * asi el campo "NombreDelCampo" con indice 1 seria una variable llamada, 
 * internamente, "NombreDelCampo-1".
 * 
 * Cada registro es una fila o renglón de un archivo, pero el acceso se hace a nivel
 * de campo, de forma nombrada.
 */
public class CobolRecordSet {

	/**
	 * Lector del stream de entrada, cuando se trabaja en modo lectura.
	 */
	private BufferedReader br;

	
	/**
	 * Lista de definiciones de campos (o alias).
	 */
	private Hashtable fieldDefs;
	
	
	/**
	 * Eventuales registros de adicionales, para el caso de campos iterados o informacion
	 * predefinida.
	 */
	private Hashtable additionalRec;
	
	/**
	 * Long. total final del map.
	 * Yo voy guardando la posicion ultima, o sino ini + long
	 * Cuando viene posicion explicita, lo tomo de ahi
	 * Cuando viene una posicion referenciada a otro campo, tomo el final de ese campo.
	 * Cuando viene un indice (con otro rs asociado), lo agarro del indice y me lo traigo.
	 * 
	 */
	private int longTotal = 0;
	private String linea;
	private OutputStream os;
	
	/**
	 * Half-open range [posFrom, posTo) of a field within the line, plus the sub-recordset when the
	 * field is a nested record.
	 */
	private class RecordBounds{
		private int posFrom;
		private int posTo;
		private CobolRecordSet cbrs;
		
		public RecordBounds(int posFrom, int posTo){
			this.posFrom=posFrom;
			this.posTo=posTo;
		}

		public int getPosFrom() {
			return posFrom;
		}

		public void setPosFrom(int posFrom) {
			this.posFrom = posFrom;
		}

		public int getPosTo() {
			return posTo;
		}

		public void setPosTo(int posTo) {
			this.posTo = posTo;
		}

		public CobolRecordSet getCbrs() {
			return cbrs;
		}

		public void setCbrs(CobolRecordSet cbrs) {
			this.cbrs = cbrs;
		}
		
		
	}
	
	/**
	 * Inicializa el recordset y lo prepara para leer datos.
	 * @param 	input 			Input Stream origen.
	 * @param	fieldDefs		definicion de los campos del registro.
	 * @throws Exception		cualquier duda sobre el record set.
	 */
	public CobolRecordSet(InputStream input, String[] fieldDefs) throws Exception{
		br = new BufferedReader(new InputStreamReader(input));
		parsefieldDefs(fieldDefs,null);
	}
	
	public CobolRecordSet(InputStream input, String[] fieldDefs, Hashtable additionalDefs) throws Exception{
		br = new BufferedReader(new InputStreamReader(input));
		parsefieldDefs(fieldDefs,additionalDefs);
	}
	
	/**
	 * Inicializa el recordset y lo prepara para escribir datos.
	 * @param 	output	 		Output Stream de destino.
	 * @param	fieldDefs		definicion de los campos del registro.
	 * @throws Exception		cualquier duda sobre el record set.
	 */
	public CobolRecordSet(OutputStream output, String[] fieldDefs) throws Exception{
		os=output;
		parsefieldDefs(fieldDefs,null);
	}
	
	public CobolRecordSet(OutputStream output, String[] fieldDefs, Hashtable additionalDefs) throws Exception{
		os=output;
		parsefieldDefs(fieldDefs,additionalDefs);
	}
		
	/**
	 * Crea un recordset sin input ni output, para una inicializacion manual.
	 * @param	fieldDefs		definicion de los campos del registro.
	 * @param	additionalDefs	definicion de registros a utilizar cuando hay parametros por indice.
	 * @throws Exception		cualquier duda sobre el record set.
	 */
	public CobolRecordSet(String[] fieldDefs, Hashtable additionalDefs) throws Exception{
		parsefieldDefs(fieldDefs,additionalDefs);
	}
	
	
	/**
	 * Permite asignar una linea al recordset cobol.
	 * Si se creó como leido, modifica el valor 
	 */
	public void setLinea(String linea){
		this.linea=linea;
	}
	
	/**
	 * Procesa las definiciones de campos.
	 * Los campos con parametros, pasaran a armarse internamente como campo-indice.
	 * @param	defs		Enunciacion de campos en forma nombre;len;pos;indice;rec
	 * @param	additionalDefs	Eventuales otros recordset para incluir.
	 */
	private void parsefieldDefs(String[] defs, Hashtable additionalDefs) throws Exception{
		fieldDefs=new Hashtable();

		// Sentinel ending at 0 so the first field without a position starts at offset 0.
		RecordBounds rbOrig=new RecordBounds(0,0);
		
		//Recorro la definicion del recordset
		for(int i=0;i<defs.length;i++){
			String def = defs[i];
			StringTokenizer st = new StringTokenizer(def,";");
			String nombre = st.nextToken();
			CobolRecordSet cbrs=null;
			// Each definition is split on ";" as name;len[;pos[;occurrences[;record]]]; a missing
			// or non-numeric len throws from the tokenizer or parseInt.
			int len = Integer.parseInt(st.nextToken());
			//si tiene mas opciones, las traigo
			int pos = -1;
			int ocurs = 1;
			if (st.hasMoreElements()){
				//si tiene, debe tener la posicion
				String posSt = st.nextToken(); //Este puede ser numerico o el nombre de otro campo
				try{
					//Si es numero...
					pos=Integer.parseInt(posSt);
				} catch(NumberFormatException ne){
					//No es un numero, lo tomo como el nombre de un campo
					//agrego -1 si no trae indice
					
					if (fieldDefs.get(posSt)==null){
						// A bare field name (which may itself hold a hyphen) refers to its first
						// occurrence, because every field is stored with an index suffix.
						posSt=posSt+"-1";
					}
					//debo buscar en la collecion de campos
					RecordBounds rb = (RecordBounds)fieldDefs.get(posSt);
					if (rb==null){
						throw new Exception("posicion del campo " + nombre + " " + posSt + " no se encontr\u00f3");
					}
					// A field referenced by name must be defined earlier in the array, since
					// lookup only sees fields already parsed; the new field starts where that one
					// ends.
					pos=rb.getPosTo();
				}
				//si no tiene mas elementos, la cantidad de ocurrencias es 1
				if (st.hasMoreElements()){
					ocurs = Integer.parseInt(st.nextToken());
					//Me fijo si tiene el recordset
					if (st.hasMoreElements()){
						String addRec=st.nextToken();
						// A fifth token names an entry of additionalDefs, and its total length
						// replaces the declared len, so the declared length is ignored for
						// sub-recordsets.
						cbrs = new CobolRecordSet((String[])additionalDefs.get(addRec),additionalDefs);
						len = cbrs.getLongTotal();
					}
				}
			} else {
				ocurs=1;
			}
			for(int j=1;j<=ocurs;j++){
				// Keys are name plus "-" plus index, starting at 1; get/set build the same key, so
				// index 0 is never found.
				String nom=nombre+"-"+j;
				RecordBounds rb;
				if (pos==-1){
					// Without an explicit position the field starts where the previous definition
					// ended, so definition order fixes the layout.
					rb=new RecordBounds(rbOrig.getPosTo(),rbOrig.getPosTo()+len);
				} else {
					rb=new RecordBounds(pos,pos+len);
				}
					
				rb.setCbrs(cbrs);
				// Each occurrence ends where the previous one ended, so longTotal is the end of
				// the last field defined, not necessarily the largest offset.
				longTotal = rb.posTo;
				rbOrig=rb;
				fieldDefs.put(nom,rb);
				// Only the first occurrence uses the explicit position; occurrences 2..n follow it
				// back to back. For example "X;3;10;2" gives X-1 at 10..13 and X-2 at 13..16.
				pos=-1;
			}
		}
		
	}
	
	/**
	 * Lee la siguiente linea a memoria.
	 * Solo se lee hacia adelante.
	 * @throws IOException		si no se abrio en modo lectura o falla la lectura.
	 * @return booleano indicando si se pudo leer o es fin de archivo.
	 */
	public boolean next() throws IOException{
		if (br==null){
			throw new IOException("El recordset no se cre\u00f3 en modo lectura");
		}
		// A null from readLine marks end of file; get then throws "Fin de archivo".
		linea = br.readLine();
		if (linea != null){
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Se acepta que el registro cobol escribe linea a linea.
	 * @throws IOException	si no fue creado en modo escritura.
	 */
	public void writeLine() throws IOException{
		if (os==null){
			throw new IOException("El recordset no se cre\u00f3 en modo escritura");
		}
		// getBytes uses the platform default charset, and a null line writes the text "null".
		os.write((linea + "\n").getBytes());
	}


	/**
	 * Devuelve la linea del registro.
	 * @return la linea del registro.
	 */
	public String getLine(){
		return linea;
	}
	
	/**
	 * Crea una nueva linea en memoria para poder cargar.
	 */
	public void newLine(){
		linea = null;
	}

	/**
	 * Obtiene el dato contenido en un campo
	 * @param 	nombre		nombre del campo
	 * @param	indice		Indice del campo. El primero es el indice 1.
	 * @return				dato conteniodo en el campo 
	 * @throws  Exception	si el campo no existe
	 */
	public String get(String nombre, int indice) throws Exception{
		RecordBounds rb = (RecordBounds)fieldDefs.get(nombre+"-"+indice);
		if (rb==null){
			throw new Exception("El campo "+nombre+" con indice " + indice +" no existe.");
		}

		if (linea==null){
			throw new Exception("Fin de archivo");
		}
		try{
			// A line shorter than the field's end yields the characters present, so short or
			// trailing-trimmed lines read as shorter fields; a field past the line's end is empty.
			return linea.substring(rb.getPosFrom(),Math.min(rb.getPosTo(),linea.length()));
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * Setea el dato contenido en un campo, en memoria.
	 * @param 	nombre		nombre del campo
	 * @param	indice		Indice del campo. El primero es el indice 1.
	 * @param	dato		Cadena a setear en el campo.
	 * @throws  Exception	si el campo no existe.
	 */
	public void set(String nombre, int indice, String dato) throws Exception{
		RecordBounds rb;
		rb=(RecordBounds)fieldDefs.get(nombre+"-"+indice);
		if (rb==null){
			throw new Exception("El campo "+nombre+" con indice " + indice +" no existe.");
		}
		
		//Veo si la longitud del dato es distinta a la del campo.
		if (dato.length()<(rb.getPosTo()-rb.getPosFrom())){
			//si es menor, le agrego espacios al final.
			byte[] b = new byte[rb.getPosTo()-rb.getPosFrom()-dato.length()];
			java.util.Arrays.fill(b, (byte)(' '));
			dato= dato + new String(b);
		} else if (dato.length()>(rb.getPosTo()-rb.getPosFrom())){
			//lo corto
			dato=dato.substring(0,rb.getPosTo()-rb.getPosFrom());
		}
		
		//Si estoy escribiendo, no se si tengo linea, entonces, si esta vacia, la inicializo
		if (linea==null){
			linea="";
		}
		//supongamos que voy a escribir un valor mas alla de donde estoy.
		//la primera vez que leo, linea es null, pero despues siempre tiene algo.
		if (linea.length()<rb.getPosTo()){
			//ok, texto mas corto que mi posicion, relleno
			byte[] b = new byte[rb.getPosTo()-linea.length()];
			java.util.Arrays.fill(b, (byte)(' '));
            linea +=  new String(b);
		}

		StringBuffer lineaSb=new StringBuffer(linea);
		lineaSb.replace(rb.getPosFrom(),rb.getPosTo(),dato);
		linea=lineaSb.toString();
	}

	/**
	 * Setea el dato contenido en un campo, en memoria usando otro recordset.
	 * @param 	nombre		nombre del campo
	 * @param	indice		Indice del campo. El primero es el indice 1.
	 * @param	cbrs		CobolRecordSet origen.
	 * @throws  Exception	si el campo no existe.
	 */
	public void set(String nombre, int indice, CobolRecordSet cbrs) throws Exception{
		RecordBounds rb;
		rb=(RecordBounds)fieldDefs.get(nombre+"-"+indice);
		if (rb==null){
			throw new Exception("El campo "+nombre+" con indice " + indice +" no existe.");
		}
				
		// Como set con una cadena: la linea se inicializa y la sublinea se ajusta al ancho del campo.
		set(nombre, indice, cbrs.getLine()==null ? "" : cbrs.getLine());
	}

	
	/**
	 * Se usa cuando se quiere setear un numerico con 0s a la izquierda en lugar de espacios.
	 * Todo lo demas es igual.
	 * @see set
	 */
	public void setNumber(String nombre, int indice, String dato) throws Exception{
		RecordBounds rb;
		rb=(RecordBounds)fieldDefs.get(nombre+"-"+indice);
		if (rb==null){
			throw new Exception("El campo "+nombre+" con indice " + indice +" no existe.");
		}
		
		//Veo si la longitud del dato es distinta a la del campo.
		if (dato.length()<(rb.getPosTo()-rb.getPosFrom())){
			//si es menor, le agrego ceros al ppio.
			byte[] b = new byte[rb.getPosTo()-rb.getPosFrom()-dato.length()];
			java.util.Arrays.fill(b, (byte)((byte)'0'));
			dato= new String(b) + dato;
		} else if (dato.length()>(rb.getPosTo()-rb.getPosFrom())){
			//lo corto
			dato=dato.substring(0,rb.getPosTo()-rb.getPosFrom());
		}
		
		//Si estoy escribiendo, no se si tengo linea, entonces, si esta vacia, la inicializo
		if (linea==null){
			linea="";
		}
		//supongamos que voy a escribir un valor mas alla de donde estoy.
		//la primera vez que leo, linea es null, pero despues siempre tiene algo.
		if (linea.length()<rb.getPosTo()){
			//ok, texto mas corto que mi posicion, relleno
			byte[] b = new byte[rb.getPosTo()-linea.length()];
			java.util.Arrays.fill(b, (byte)(' '));
            linea +=  new String(b);
		}

		StringBuffer lineaSb=new StringBuffer(linea);
		lineaSb.replace(rb.getPosFrom(),rb.getPosTo(),dato);
		linea=lineaSb.toString();
	}

	/**
	 * Setea el dato contenido en un campo, en memoria usando indice 1
	 * NOTA: se prefirio hacer un overloading en vez de
	 * usar un valor por defecto para el indice, porque es muy facil
	 * meter mano a una variable y de una u otra forma obtener todas las instancias
	 * con el mismo valor en indice (en un array, por ejemplo), si se toma el valor por defecto
	 * podria darse el caso que modifique todos los elementos del array por error.
	 * @param 	nombre		nombre del campo
	 * @param	dato		Cadena a setear en el campo.
	 * @throws  Exception	si el campo no existe.
	 */
	public void set(String nombre, String dato) throws Exception{
		set(nombre,1,dato);
	}

	/**
	 * Setea el dato contenido en un campo, en memoria usando otro recordset,
	 * usando el indice 1.
	 * @param 	nombre		nombre del campo
	 * @param	cbrs		CobolRecordSet origen.
	 * @throws  Exception	si el campo no existe.
	 */
	public void set(String nombre, CobolRecordSet cbrs) throws Exception{
		set(nombre,1,cbrs);
	}

	/**
	 * Se usa cuando se quiere setear un numerico con 0s a la izquierda en lugar de espacios.
	 * Todo lo demas es igual. Usa el indice 1
	 * @see set
	 */
	public void setNumber(String nombre, String dato) throws Exception{
		setNumber(nombre,1,dato);
	}
	
	/**
	 * Obtiene el dato contenido en un campo y lo convierte a BigDecimal
	 * @param 	nombre		nombre del campo
	 * @param	decimales	cantidad de decimales de salida
	 * @param	indice		Indice del campo. El primero es el indice 1.
	 * @return				dato conteniodo en el campo convertido a numero.
	 * @throws  Exception	si el campo no existe, o es fin de archivo.
	 */
	public BigDecimal getNumber(String nombre, int decimales, int indice) throws Exception{
		// Text with spaces, as padded by set, makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal bd = new BigDecimal(this.get(nombre,indice));
		
		// The result of setScale is discarded, so only movePointLeft sets the scale. For example
		// "12345" with decimales 2 gives 123.45.
		bd.setScale(decimales);
		//aca lo muevo los decimales que pidan, asi que no tengo nada mas que moverlo y esta.
		bd = bd.movePointLeft(decimales);
		return bd;
	}

	/**
	 * Obtiene el dato contenido en un campo y lo convierte a BigDecimal
	 * Usa el indice 1 para obtener el primer valor.
	 * @param 	nombre		nombre del campo
	 * @param	decimales	cantidad de decimales de salida
	 * @return				dato conteniodo en el campo convertido a numero
	 * @throws  Exception	si el campo no existe, o si es fin de archivo.
	 */
	public BigDecimal getNumber(String nombre, int decimales) throws Exception{
		return getNumber(nombre,decimales,1);
	}

	/**
	 * Obtiene el dato contenido en un campo y lo convierte a long
	 * Usa indice 1.
	 * @param 	nombre		nombre del campo
	 * @return				dato conteniodo en el campo convertido a long.
	 * @throws  Exception	si el campo no existe, o es fin de archivo.
	 */
	public long getLong(String nombre) throws Exception{
		return getLong(nombre,1);
	}
	
	/**
	 * Obtiene el dato contenido en un campo y lo convierte a long
	 * @param 	nombre		nombre del campo
	 * @param	indice		Indice del campo. El primero es el indice 1.
	 * @return				dato conteniodo en el campo convertido a long.
	 * @throws  Exception	si el campo no existe, o es fin de archivo.
	 */
	public long getLong(String nombre,int indice) throws Exception{
		// Long.parseLong does not trim, so a space-padded field throws NumberFormatException.
		return Long.parseLong(this.get(nombre,indice));
	}
	
	/**
	 * Obtiene el dato contenido en un campo.
	 * Utiliza indice 1.
	 * @param 	nombre		nombre del campo
	 * @return				dato conteniodo en el campo.
	 * @throws  Exception	si el campo no existe
	 */
	public String get(String nombre) throws Exception{
		String campo;
		campo=this.get(nombre,1);
        return campo;
	}


	/**
	 * Obtiene el recordset contenido en un campo.
	 * @param 	nombre		nombre del campo
	 * @param	indice		Indice del campo. El primero es el indice 1.
	 * @return				CobolRecordSet contenido en el campo
	 * @throws  Exception	si el campo no existe.
	 */
	public CobolRecordSet getRecordSet(String nombre, int indice) throws Exception{
		RecordBounds rb = (RecordBounds)fieldDefs.get(nombre+"-"+indice);
		if (rb==null){
			throw new Exception("El campo "+nombre+" con indice " + indice +" no existe.");
		}

		if (linea==null){
			throw new Exception("Fin de archivo");
		}
		
		//actualizo el recordset interno con la porcion de la linea del campo.
		try{
			// The sub-recordset is shared for all occurrences of the field, so each call
			// overwrites the line seen through any reference returned earlier.
			rb.getCbrs().setLinea(this.linea.substring(rb.getPosFrom(),rb.getPosTo()));
			return rb.getCbrs();
		}catch(Exception e){
			rb.getCbrs().setLinea("");
			return rb.getCbrs();
		}
	}
	
	/**
	 * Cierra el recordset, liberando el archivo abierto.
	 */
	public void close() throws IOException{
		if (br!=null){
		br.close();
		} else if (os!=null) {
			// A recordset built without input or output has neither stream to close.
			os.close();
		}
	}
	
	
	public int getLongTotal(){
		return longTotal;
	}
	
}
