package ar.org.rensatec.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Servicios de utilidad para manejo de fechas
 * 
 */
public class DateUtils {

    /**
     * The JVM default time zone, read once at class load; later changes to the default are not
     * seen.
     */
    public final static TimeZone arst = TimeZone.getDefault();

    /**
     * These SimpleDateFormat instances are shared and mutable. Concurrent use from several threads
     * needs external synchronization.
     */
    public final static DateFormat dfYYYYMMDD;
    public final static DateFormat dfMMDDYYYY;
    public final static DateFormat dfDDMMYYYY;

    public final static DateFormat dfHHMMSS;
    public final static DateFormat dfHHMM;
    
    public final static DateFormat dfCompact;
    
    public final static DateFormat dfFull;
    
    static {
        
        final Locale es = new Locale("es","");
        dfYYYYMMDD = new SimpleDateFormat("yyyyMMdd");
        dfYYYYMMDD.setTimeZone(arst);

        dfDDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");
        dfDDMMYYYY.setTimeZone(arst);

        dfHHMMSS = new SimpleDateFormat("HH:mm:ss");
        dfHHMMSS.setTimeZone(arst);

        dfHHMM = new SimpleDateFormat("HHmm");
        dfHHMM.setTimeZone(arst);

        dfMMDDYYYY = new SimpleDateFormat("MM/dd/yyyy");
        dfMMDDYYYY.setTimeZone(arst);

        dfCompact = new SimpleDateFormat("ddMMyyyy");
        dfCompact.setTimeZone(arst);
        
        // Short date with long time, using Spanish locale text.
        dfFull = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.LONG,es);
        dfFull.setTimeZone(arst);
        
    }

    /**
     * Devuelve un string con la fecha especificada (de tipo Calendar) en el
     * formato indicado.
     * 
     * @param cal
     *            Si es <i>null</i> se toma la fecha actual (SysTime).
     * @param formato
     *            DateFormat a aplicar. Si es <i>null</i> se usa yyyyMMdd.
     * @return String con la fecha formateada, o <i>null</i> si hubo error.
     */
    public static String getCalendarToString(Calendar cal,
            DateFormat formato) {

        // A null calendar means now, and a null format means yyyyMMdd.
        Calendar calReal = (cal == null ? Calendar.getInstance() : cal);
        DateFormat formatoReal = (formato == null ? dfYYYYMMDD
                : formato);

        String strRes = null;

        // Formatting errors are swallowed and give null instead of an exception.
        try {
            strRes = formatoReal.format(calReal.getTime());

        } catch (Exception e) {
            // swallow it, al final devuelve null
        }

        return strRes;

    }

    /**
     * Ver {@link #getCalendarToString(Calendar,DateFormat)} para comprender el
     * formato devuelto. En este caso, se usa la fecha actual de sistema.
     * 
     * @return String con la fecha actual en formato yyyyMMdd
     */
    public static String getNowAAAAMMDD() {
        return getCalendarToString(null, null);
    }

    /**
     * Devuelve el dato de la hora actual del sistema en formato <i>HHmm</i>.
     * 
     * @return String con la fecha formateada
     */
    public static String getNowHHMM() {
        return getCalendarToString(null, dfHHMM);
    }

    /**
     * Valida que el valor recibido sea una fecha y hora correcta comparado con
     * el tiempo de sistema.
     * 
     * @param toleranciaEnMilis
     *            Diferencia de tiempos aceptada por el receptor.
     * 
     * @see {@link #validarRangoFecha(long, long)}
     * 
     * @return <i>true</i> si la fecha y hora esta dentro del rango,
     *         <i>false</i> no.
     */
    public static boolean validarRangoFecha(Date dateFechaHora,
            long toleranciaEnMilis) {
        // A null date throws NullPointerException.
        return validarRangoFecha(dateFechaHora.getTime(), toleranciaEnMilis);
    }
    
    /**
     * Valida que el valor recibido sea una fecha y hora correcta comparado con
     * el tiempo de sistema.
     * 
     * @param toleranciaEnMilis
     *            Diferencia de tiempos aceptada por el receptor.
     * @return <i>true</i> si la fecha y hora esta dentro del rango,
     *         <i>false</i> no.
     */
    public static boolean validarRangoFecha(long longFechaHora,
            long toleranciaEnMilis) {

        long ahora = Calendar.getInstance().getTimeInMillis();

        // Tolerance applies both ways. With 5000, a time up to 5 s in the past or the future
        // passes, and exactly 5000 ms apart still passes.
        if (java.lang.Math.abs((ahora - longFechaHora)) <= toleranciaEnMilis) {
            return true;

        } else {
            // diferencia horaria fuera de la toleracia
            return false;
        }

    }

}
