package ar.org.rensatec.util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Reads fixed-width text fields from a byte buffer. Each parse method consumes its field by
 * advancing offset. Bytes are turned into text with the platform default charset.
 */
public final class RequestParser {

    private byte[] data;
    private int length;
    private int offset;

    public RequestParser(String data) {
        this(data.getBytes(),0);
    }

    public RequestParser(byte[] data) {
        this(data,0);
    }

    public RequestParser(byte[] data, int offset) {
        this.data = data;
        this.length = data.length;
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * A parser built with an offset beyond the data is already at its end.
     */
    public boolean atEnd() {
        return this.offset >= this.length;
    }

    public void skip(int len) {
        offset += len;
    }

    /**
     * Integer.parseInt rejects spaces, so a blank-padded field such as " 12" gives 0. The offset
     * advances even when parsing fails. A field past the end of data throws.
     */
    public int parseInt(int len) {
        int val;
        try {
            val = Integer.parseInt(new String(this.data,this.offset,len));
        }
        catch (NumberFormatException e) {
            val = 0;
        }
        this.offset += len;
        return val;
    }

    public long parseLong(int len) {
        long val;
        try {
            val = Long.parseLong(new String(this.data,this.offset,len));
        }
        catch (NumberFormatException e) {
            val = 0;
        }
        this.offset += len;
        return val;
    }

    public char parseChar() {
        return (char)this.data[this.offset++];
    }

    public boolean parseBool() {
        // Only 'S' counts as true; any other byte gives false. One byte is consumed either way.
        if (parseChar() == 'S') {
            return true;
        }
        else {
            return false;
        }
    }

    public double parseDouble(int len, int scale) {
        return parseDouble(len, scale, false);
    }

    /**
     * With scale 2, "012345" gives 123.45. When signed, one trailing byte follows the digits and
     * is always consumed; only '-' negates.
     */
    public double parseDouble(int len, int scale, boolean signed) {
        double val;
        try {
            val = Double.valueOf(new String(this.data,this.offset,len)).doubleValue();
            val /= Math.pow(10.0,scale);
        }
        catch (NumberFormatException e) {
            val = 0.0;
        }
        this.offset += len;
        if (signed) {
            if (this.data[this.offset++] == '-') {
                val = -val;
            }
        }
        return val;
    }

    /**
     * sig < 0 reads a leading sign byte; sig > 0 reads a trailing one, as in "012345-"; sig 0
     * reads none. With scale 2, both "-012345" and "012345-" give -123.45.
     */
    public double parseDouble(int len, int scale, int sig) {
        boolean signed = false;
        char signC = ' ';
        if (sig < 0) {
            signC = parseChar();
        }
        else {
            if (sig > 0) {
                signed = true;
            }
        }
        double valor = parseDouble(len, scale, signed);
        if (signC == '-') {
            valor = -valor;
        }
        return valor;
    }

    public String parseString(int len) {
        return parseString(len, false);
    }

    public String parseString(int len, boolean trim) {
        String val = new String(this.data, this.offset, len);
        this.offset += len;
        return trim ? val.trim() : val;
    }

    public Date parseDate() {
        return parseDate(false);
    }

    /**
     * Always consumes 8 bytes: yyyyMMdd, or ddMMyyyy when reversed. A field that cannot be parsed,
     * or a day of 0, yields the current date and time instead. A valid date is set to noon.
     */
    public Date parseDate(boolean reversed) {
        Date date = new Date();
        try {
            int dd;
            int mm;
            int yyyy;
            if (reversed) {
                dd = Integer.parseInt(new String(this.data,this.offset,2));
                mm = Integer.parseInt(new String(this.data,this.offset + 2,2));
                yyyy = Integer.parseInt(new String(this.data,this.offset + 4,4));
            }
            else {
                yyyy = Integer.parseInt(new String(this.data,this.offset,4));
                mm = Integer.parseInt(new String(this.data,this.offset + 4,2));
                dd = Integer.parseInt(new String(this.data,this.offset + 6,2));
            }
            if ( yyyy < 100 ) {
                // A two-digit year stored as "0099" becomes 1999.
                yyyy += 1900;
            }
            if (dd > 0) {
                date = new GregorianCalendar(yyyy,mm-1,dd,12,0,0).getTime();
            }
        }
        catch (NumberFormatException e) {}
        this.offset += 8;
        return date;
    }


    /**
     * Extrae la OCURRENCIA comenzando desde el offset
     * EN EL FORMATO
     * LLLLDDDDDDDDD a partir del offset, donde
     * LLLL son los 4 bytes de la longitud (1 a 4 bytes)
     * DDDDD son los datos de la ocurrencia
     *
     * La longitud de los datos es la correcta (LLLL),
     * o va incluida también la longitud?
     *
     * @param lenLongitud integer con la longitud de los 4 bytes que contienen la longitud. El default es 4.
     * @param isLongitudIncluida Flag que determina si la longitud leída está incluida en la longitud total (true), o no va incluida, es la longitud correcta del resto (false). El default es false.
     *
     *
     * @return RequestParser Los datos DDDDDDDD sin la longitud
     */
    public RequestParser parse1OcurrenciaConLongitud (int lenLongitud, boolean isLongitudIncluida){
        RequestParser parserOcur = null;
        byte[] dataOcur = null;

        // With lenLongitud 4, "0005ABCDE" yields "ABCDE". When the length is included, "0009ABCDE"
        // gives 9 - 4 = 5 bytes. A length field that cannot be parsed counts as 0 and yields an
        // empty occurrence.
        int longitud = this.parseInt(lenLongitud);
        if (isLongitudIncluida){
            longitud = longitud - lenLongitud;
        }
        dataOcur = new byte[longitud];
        System.arraycopy(this.data, this.offset, dataOcur, 0, longitud);
        this.offset += longitud;

        parserOcur = new RequestParser(dataOcur);

        return parserOcur;
    }

    /**
     * Extrae la OCURRENCIA comenzando desde el offset
     * EN EL FORMATO
     * LLLLDDDDDDDDD a partir del offset, donde
     * LLLL son los 4 bytes de la longitud (1 a 4 bytes)
     * DDDDD son los datos de la ocurrencia
     *
     * La longitud de los datos es la correcta (LLLL),
     * y la longitud de la longitud usa default de 4 bytes.
     *
     * @return RequestParser Los datos DDDDDDDD sin la longitud
     */
    public RequestParser parse1OcurrenciaConLongitud (){
        return this.parse1OcurrenciaConLongitud(4, false);
    }


    /**
     * Extrae las ocurrencias comenzando desde el offset hasta el final
     * EN EL FORMATO
     * LLLLDDDDDDDDLLLLLDDSSSLLLLLDDDDDDDD
     * LLLL son los 4 bytes de la longitud (1 a 4 bytes)
     * DDDDD son los datos de la ocurrencia
     *
     * @param lenLongitud integer con la longitud de los bytes que contienen la longitud. El default es 4.
     * @param isLongitudIncluida Flag que determina si la longitud leída está incluida en la longitud total (true), o no va incluida, es la longitud correcta del resto (false). El default es false.
     *
     *
     * @return vecOcur El vector de ocurrencias individuales, cada una en su propio RequestParser, y en DDDDDD con la longitud eliminada.
     */
    public Vector parseOcurrenciasConLongitud(int lenLongitud, boolean isLongitudIncluida) {

        RequestParser parserOcur = null;
        Vector vecOcur = new Vector();

        // Each occurrence consumes at least its length field, so the loop moves forward as long as
        // lenLongitud is positive. The Vector holds one RequestParser per occurrence.
        while (!this.atEnd()) {
            parserOcur = this.parse1OcurrenciaConLongitud(lenLongitud, isLongitudIncluida);
            vecOcur.add(parserOcur);
        }
        return vecOcur;
    }


    /**
     * Extrae las ocurrencias comenzando desde el offset hasta el final
     * EN EL FORMATO
     * LLLLDDDDDDDDLLLLLDDDDDDDDLLLLDDDDDDDD
     * LLLL son los 4 bytes de la longitud (4 bytes)
     * DDDDD son los datos de la ocurrencia
     *
     * @return vecOcur El vector de ocurrencias individuales, cada una en su propio RequestParser, y en DDDDDD con la longitud eliminada.
     */
    public Vector parseOcurrenciasConLongitud (){
        return parseOcurrenciasConLongitud (4, false);
    }




}
