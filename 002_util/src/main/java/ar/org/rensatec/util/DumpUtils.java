/*
 * Turns byte buffers, object arrays and XML strings into readable text for logs. dump frames a
 * byte range between rules with a timestamped title and hands it to printreg in rows of up to 16
 * bytes. Each row shows a row number, hex in groups of four and a printable-character column.
 * dumpXml re-indents markup one tag per line, and its boolean overload returns the raw text if
 * formatting fails. The formatters are built once at class load and cloned before use.
 */
package ar.org.rensatec.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Clase DumpUtils
 * utilidad para hacer dump de journals y <code>String</code> que contengan XMLs
 * 
 */
public class DumpUtils {
	private static final Log log = LogFactory.getLog(DumpUtils.class);

	public static final DecimalFormat df4 ;

	public static final String whiteSep = " ";
	public static final int BASE = 16;
	public static final String NEWLINE = System.getProperty("line.separator");
	public static final String SEPARADOR = "|";
	public static final String title1 = "Offset   | 0 1 2 3  4 5 6 7  8 9 A B  C D E F";
	public static final String title2 = "  | 0123456789ABCDEF";
	public static final String SEPARADOR_WRAP = " <";
	public static final String SEPARADOR_WRAP_FIN = " >";
	
	private static final String INDENTACION = "  ";
	// controla si se hace el dump o no
	static public boolean bDumpOn = true;
	 
	/**
	 * Captured from the JVM default once at class load, so later changes to the default are not
	 * seen here.
	 */
	static public final TimeZone arst;
	static public final DateFormat dfFull ;
	static {
		arst = TimeZone.getDefault();
		Locale es = new Locale("es", "");
		dfFull = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, es);
		dfFull.setTimeZone(arst);
		DecimalFormatSymbols sym = new DecimalFormatSymbols(es); 
		df4 = new DecimalFormat("00000000", sym);
	}
	
	/**
	 * @return Returns bDumpOn.
	 */
	static public boolean isDumpOn() {
		return bDumpOn;
	}

	/**
	 * Setea si se imprime o no en el archivo de logs.
	 * 
	 * @param bDump
	 *            Si hay o no <code>dump</code> de variables en el log
	 */
	static public void setDumpOn(boolean bDump) {
		// Only the byte-range dump reads this flag; dumpArray and dumpXml ignore it.
		bDumpOn = bDump;
	}

	static public Calendar getCalendar() {
		return Calendar.getInstance(arst);
	}

	static public Date getDate() {
		return DumpUtils.getCalendar().getTime();
	}

	/**
	 * Appends one row, without a newline, for 1 to 16 bytes. A short row is padded so the
	 * character column lines up: with 4 bytes, 12 blank two-space cells follow, and j carries on,
	 * still adding a gap after every fourth cell.
	 */
	protected static void printreg(int recno, StringBuffer sb, byte[] buf) {
		int j = 0;

		// Formats on a copy, since DecimalFormat holds mutable state shared by every caller.
		sb.append(((DecimalFormat) df4.clone()).format(recno))
			.append(" ").append(SEPARADOR).append(" ");

		for(int i = 0 ; i < buf.length; i++ ) {
			sb.append(Character.forDigit((buf[i]>>4) & 0x0F, BASE));
			sb.append(Character.forDigit(buf[i] & 0x0F, BASE));
			if (++j==4) {
				sb.append(" "); 
				j = 0;
			}
		}
		
		for(int i = 0 ; i < 16 - buf.length; i++ )
		{
			sb.append(" ");
			sb.append(" ");
			if (++j==4) {
				sb.append(" "); 
				j = 0;
			}
		}

		sb.append("| ");
		for(int i = 0 ; i < buf.length; i++ ) {
			// Bytes are signed, so values 128 and up are negative and, like control codes, print
			// as a dot.
			if ((buf[i] > 31) && (buf[i] < 127)) {
				sb.append((char)buf[i]);
			} else {
				sb.append(DumpUtils.dot);
			}
		}
	}

	public static final String dot = ".";

	public static final int LARGO = 65;

	public static final String titleSep = "=";

	/**
	 * A negative off becomes 0, and len is cut to what follows off. Returns an empty string for a
	 * null buffer, for nothing left to show, or when dumping is off. Example: len 20 gives numrec
	 * 2, one row of 16 bytes and one of 4.
	 */
	public static String dump(String titulo, byte[] buffer, int off, int len) {
		String szDump = "";
		StringBuffer sb = null;

		if (off < 0)
			off = 0;
		if (buffer != null && off + len > buffer.length) 
			len = buffer.length - off;
		
		if (buffer != null && len > 0 && isDumpOn()) {
			int numrec = 0;
			int remlen = 0;
			int nlines = 0;

			// hago un espejo del titulo para meterlo de una sola vez
			sb = new StringBuffer();
			for (int i = 0; i < LARGO; i++)
				sb.append(titleSep);
			String separador = sb.toString();

			sb = new StringBuffer();
			sb.append(NEWLINE);
			sb.append(separador).append(NEWLINE);
			sb.append(" ")
				.append(((DateFormat) dfFull.clone()).format(DumpUtils.getDate()))
				.append(": ")
				.append(titulo).append(NEWLINE);
			sb.append(separador).append(NEWLINE);
			nlines += 4;

			sb.append(title1).append(title2).append(NEWLINE);
			sb.append(separador).append(NEWLINE);
			nlines += 2;

			numrec = len / 16;
			if (len % 16 != 0)
				numrec++;

			remlen = len;
			byte[] buf;

			for (int i = 0; i < numrec; i++) {
				int cpylen = (remlen > 16) ? 16 : remlen;
				buf = new byte[cpylen];
				System.arraycopy(buffer, off + (i * 16), buf, 0, cpylen);

				printreg(i, sb, buf);
				sb.append(NEWLINE);
				remlen -= cpylen;

				nlines++;
			}

			sb.append(separador).append(NEWLINE);
			szDump = sb.toString();
		}
		return szDump;
	}

	/**
	 * buffer must not be null, because its length is read first.
	 */
	public static String dump(String titulo, byte[] buffer) {
		return dump(titulo, buffer, 0, buffer.length);
	}

	/**
	 * A null array yields only the start and end lines; items are numbered from 1 and printed
	 * through toString.
	 */
	public static String dumpArray(String titulo, String prefix, Object[] arr) {
		String buffer = "----- " + titulo + " - Comienzo -----\n";
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				buffer += prefix + " nro." + (i + 1) + ": " + arr[i].toString() + "\n";
			}
		}
		buffer += "----- " + titulo + " - Fin -----\n";
		return buffer;

	}
	
	/**
	 * Each tag goes on its own line after the current indent, and an opening tag followed by text
	 * stays on one line with that text and the next tag. A closing tag drops one two-space step
	 * before printing, and an opening tag followed by another opening tag adds one step for later
	 * lines. Trace: <a><b>x</b></a> gives <a>, then two spaces and <b>x</b>, then </a>.
	 */
	public static String dumpXml(String buffer, String indentacion) {
		if (buffer == null || buffer.length() == 0)
			return "";

		StringBuffer xmlDump = new StringBuffer(buffer.length() + buffer.length() / 2);
		// ajuste para buscar a partir del primer caracter el <
		int iniBuff=0;
		int iniBuffAnt=0;
		int finBuff=buffer.length() - 1;
		do {		
			int idxIn = buffer.indexOf('<', iniBuff);
			int idxOut = buffer.indexOf('>', iniBuff);
			if (idxOut > (-1)) {
				boolean cierraIn = (buffer.charAt(idxIn+1) == '/');
				boolean cierra = cierraIn || (buffer.charAt(idxOut-1) == '/');
				
				// salida	
				if (cierraIn) indentacion = indentacion.substring(INDENTACION.length());
				String proxIndentacion = indentacion;
				
				// avanzo el puntero sobre el tag
				iniBuffAnt = iniBuff;
				iniBuff = idxOut+1;
				
				// salto los espacios 
				for (; finBuff > iniBuff; iniBuff++) {
					if (buffer.charAt(iniBuff) > ' ') 
						break;
				}
				if (iniBuff != finBuff) {	// no fin de buffer?
					if (!cierra) {	// no va hacia atras? entonces hago el >
						if (buffer.charAt(iniBuff) == '<' && buffer.charAt(iniBuff+1) != '/') {
							proxIndentacion += INDENTACION;
						} else {
							// avanzo iniBuff hasta el proximo no-tag
							int idxOut2 = buffer.indexOf('>', iniBuff);
							iniBuff = idxOut2+1;
						}
					}
					xmlDump.append(indentacion)
						.append(buffer.substring(iniBuffAnt, iniBuff).trim())
						.append("\n");
					indentacion = proxIndentacion;
				} else {
					xmlDump.append(indentacion).append(buffer.substring(iniBuffAnt).trim()).append("\n");
				}
				
				
			} else {
				// no quedan tags: se vuelca el buffer y se termina
				xmlDump.append(indentacion).append(buffer.substring(iniBuff)).append("\n");
				break;
			}
		} while(iniBuff < finBuff);
		
		return xmlDump.toString();
	}
	
	/**
	 * Formats only when isNivelDebug is true. Any exception from the formatter, such as on
	 * malformed markup, is logged as a warning and the unformatted text is returned.
	 */
	public static String dumpXml(String xmlBuffer, boolean isNivelDebug){
		String xmlDump = "";
		try{
			if (isNivelDebug){
				xmlDump = DumpUtils.dumpXml(xmlBuffer, "");
			}else{
				xmlDump = xmlBuffer;
			}
		}catch (Exception e) {
			// Si ocurre un error no se aplica formato al xml. 
			e.fillInStackTrace();
			log.warn("Error en dumpXml no se formatea.", e);
			xmlDump = xmlBuffer;
		}
		return xmlDump;
	}

}
