/*
 * Builds a write-mode recordset for a host message made of a fixed header, a data area whose width
 * is chosen at run time, and closing tags. getInstance copies the static template fmtPS9In, gives
 * DATOS the requested length and passes the copy to the constructor, which parses it with no
 * additional record definitions. Callers then fill fields with set or setNumber and emit the line
 * with writeLine.
 */
package ar.org.rensatec.util.host;

import java.io.OutputStream;

/**
 * Recordset de escritura para armar el mensaje PS9 enviado al host:
 * cabecera, area de datos de longitud variable y etiquetas de cierre.
 */
public class PS9RecordSet extends CobolRecordSet {

	//Cabecera
    public static String IH_TAG_INI="DPL_PS9_IH_TAG_INI";
    public static String PROTOCOL_ID="DPL_PS9_PROTOCOL_ID";
	public static String LOGICAL_TERMINAL="DPL_PS9_LOGICAL_TERMINAL";
	public static String ACCOUNT_TERMINAL="ACCOUNT_TERMINAL";
	public static String USER="USER";
	public static String I_SEQ_NUMBER="I_SEQ_NUMBER";
	public static String TX_CODE="TX_CODE";
	public static String USER_OPTION="USER_OPTION";
	public static String I_MSG_LENGTH="I_MSG_LENGTH";
	public static String COMMIT="COMMIT";
	public static String MESSAGE_TYPE="MESSAGE_TYPE";
	public static String PROCESS_TYPE="PROCESS_TYPE";
	public static String CHANNEL="CHANNEL";
	public static String PRE_FORMAT_IND="PRE_FORMAT_IND";
	public static String LANGUAGE="LANGUAGE";
	public static String IH_TAG_END="IH_TAG_END";
	
	// Message Entries
	public static String ME_TAG_INI="ME_TAG_INI";
	public static String DATOS="DATOS";
	public static String ME_TAG_END="ME_TAG_END";

	/**
	 * Entries are name;length, optionally followed by a start position; entries without one begin
	 * where the previous field ended. DATOS;0 is a placeholder that getInstance rewrites, so
	 * parsing this array directly gives DATOS zero width.
	 */
	public static String[] fmtPS9In={ IH_TAG_INI + ";4",
									  PROTOCOL_ID + ";2",
									  LOGICAL_TERMINAL + ";8", 
									  ACCOUNT_TERMINAL + ";8",
									  USER + ";8",
									  I_SEQ_NUMBER + ";8",
									  TX_CODE + ";8",
									  USER_OPTION + ";2",
									  I_MSG_LENGTH + ";5",
									  COMMIT + ";1",
									  MESSAGE_TYPE + ";1",
									  PROCESS_TYPE + ";1",
									  CHANNEL + ";2",
									  PRE_FORMAT_IND + ";1",
									  LANGUAGE + ";1",
									  IH_TAG_END + ";5",
									    // Message Entries
									  ME_TAG_INI + ";4;0",
									  DATOS + ";0",
									  ME_TAG_END + ";5" 
									};
	
	
	public static PS9RecordSet getInstance(OutputStream output, int lenDatos) throws Exception{
		PS9RecordSet ps9rs=null;
		String fmtPS9[]=null;
		int lenFmtPS9=fmtPS9In.length;
		boolean isLenDatosAjustada=false;
		if (lenDatos<=0){
			throw new Exception("La longitud de los datos no puede ser inferior o igual a 0");
		}
		fmtPS9=new String[lenFmtPS9];
		// Copying leaves the shared static template unchanged, so every call finds the DATOS;0
		// placeholder again.
		System.arraycopy(fmtPS9In,0,fmtPS9,0,lenFmtPS9);

		// The loop stops at the first match; with lenDatos 120 the entry becomes DATOS;120, and
		// ME_TAG_END starts 120 positions after DATOS.
		for(int i=0;i<lenFmtPS9&&!isLenDatosAjustada;i++){
			//Veo si esta el tag (esto para datos)
			isLenDatosAjustada=fmtPS9[i].equals(DATOS +";0");
			if (isLenDatosAjustada){
				//Y le mando la longitud definida en tiempo de ejecucion
				fmtPS9[i]=DATOS + ";" + lenDatos;
			}
		}

		ps9rs = new PS9RecordSet(output,fmtPS9);
		return ps9rs;
	}
	
    public PS9RecordSet(OutputStream output, String fmtPS9[]) throws Exception{
		super(output,fmtPS9,null);
	}
	
}
