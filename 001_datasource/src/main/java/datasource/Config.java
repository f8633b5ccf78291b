/*
 * Holds process-wide settings and the parsed contents of one pipe-delimited input file. The static
 * basepath must be set before the first get(), because the private constructor reads the dbcfs,
 * claves, configServerMailSMTP and configSenderUserMail property files under basepath/syscfg.
 * initializeFileData then reads inputfilepath: the first non-blank line becomes the Cabecera, each
 * later non-blank line a Detalle, and the Detalle quantities are summed into the header. The log
 * and backup methods derive their targets from the same static paths.
 */
package datasource;

import ar.org.rensatec.util.CipherUtils;

import entidades.Cabecera;
import entidades.Detalle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jmatrix.eproperties.EProperties;

/**
 * Esta clase es de tipo Singleton. Su unica llamada se debe realizar desde get()
 *
 */
public class Config {

	private static Config instance;
	DBConfig dbConfig;
	String dbUser;
        ServerMailConfig serverMailConfig;
        ServerMailSMTPConfig serverMailSMTPConfig;
        UserSenderMailConfig userSenderMailConfig;
    String fileSeparator = System.getProperty("file.separator");
    /**
     * False after initializeFileData when reading or parsing the input threw; true otherwise,
     * including for an empty file.
     */
    boolean existeInputFile;
        private Cabecera cabServicioFacturado = new Cabecera();
        private List<Detalle> listDetServicioFacturado = new ArrayList<Detalle>();
        private FileWriter log = null;
        /**
         * Sum of the Detalle quantities seen during one read; copied into the header at the end
         * and reset to zero there or on failure, so it never carries into the next file.
         */
        private BigDecimal acumCantPiezas = BigDecimal.ZERO;
        
        /**
         * Shared by every instance method; basepath must be non-null before get(), as
         * getProjectFolder calls equals on it.
         */
        static String basepath;
        static String inputfilepath;
        static String logpath;


    public static void setBasepath(String newBasepath) {
        Config.basepath = newBasepath;
    }

    public static void setInputfilepath(String newInputfilepath) {
        Config.inputfilepath = newInputfilepath;
    }
    
    public static void setLogpath(String newLogpath) {
        Config.logpath = newLogpath;
    }
	
	/**
	 * Este es el unico metodo con el que se puede obtener la instancia de esta
	 * clase
	 */
	public static synchronized Config get() throws Exception {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	/**
	 * If any property file fails to load, the exception leaves instance null, so the next get()
	 * runs the whole constructor again.
	 */
	private Config() throws Exception {
            dbConfig = new DBConfig(getPropertiesForDbConfig(), this);
            dbUser = dbConfig.getUser();
            serverMailSMTPConfig = new ServerMailSMTPConfig(getPropertiesFor("configServerMailSMTP"), this);
            userSenderMailConfig = new UserSenderMailConfig(getPropertiesFor("configSenderUserMail"), this);
	}

    
    /**
     * New header and list objects keep a second file from appending to the first; references taken
     * earlier through the getters keep the old data.
     */
    public void initializeFileData() {
        cabServicioFacturado = new Cabecera();
        listDetServicioFacturado = new ArrayList<Detalle>();
        existeInputFile = this.getServiciosFacturados();
    }
    
    
	public String getSysCfg() {
		return getProjectFolder() + "syscfg";
	}

	public String getProjectFolder() {
            // An empty basepath gives the relative folder syscfg; basepath /app gives /app/syscfg.
            return basepath.equals("") ? "" : basepath + "/";
        }
        
	
	private Properties getPropertiesForDbConfig() throws Exception {
		String path = getSysCfg() + "/dbcfs" + ".properties";
                
                String claves = getSysCfg() + "/claves" + ".properties";
                File file = new File(claves);
				try {
		 
					Properties properties = new Properties();
                                        Properties cleaned = new Properties();
                                        
                                        // claves.properties is optional and loaded first;
                                        // dbcfs.properties is required and loaded into the same
                                        // object, so a key in both takes the dbcfs value.
                                        if (file.exists())
                                            try (FileInputStream in = new FileInputStream(claves)) { properties.load(in); }
                                        
                                        try (FileInputStream in = new FileInputStream(path)) { properties.load(in); }
                                        EProperties eProperties = new EProperties();
                                        //Desencripta propiedades
                                        CipherUtils.desencriptarProperties(properties);
                                        
                                        eProperties.addAll(properties);
                                        	
                                        String list = eProperties.list();
                                        //Elimino caracter invisible "\r".
                                        list = list.replace("\r", "");
                                        String[] prop = list.split("\\n");
                                                
                                        // Each listed line is split at its first '=', so values
                                        // may contain '=': url=jdbc:x?a=b gives key url and value
                                        // jdbc:x?a=b; a line without '=' becomes a key with an
                                        // empty value.
                                        for (int f = 0;f<prop.length;f++){
                                                String[] linea = prop[f].split("=",2);
                                                if (linea.length == 2)
                                                        cleaned.setProperty(linea[0].trim(), linea[1].trim());
                                                else
                                                        cleaned.setProperty(linea[0].trim(), "");
                                        }
		 
					return cleaned;
		 
				} catch (IOException e) {
					e.printStackTrace();
                                        String message = "could not load property field from: " + path;
					throw new Exception(message);
				}

	}
        
	/**
	 * Loads one named file from syscfg as plain Properties, without the decryption and re-parsing
	 * the database settings get; a missing file becomes an Exception naming its path.
	 */
	private Properties getPropertiesFor(String nameProperties) throws Exception {
		String path = getSysCfg() + "/" + nameProperties + ".properties";
		try {
			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(path)) { properties.load(in); }
			return properties;
		} catch (IOException e) {
			String message = "could not load property field from: " + path;
			throw new Exception(message);
		}
	}
        
 
    /**
     * Returns false when any step throws, leaving whatever header fields and details were filled
     * before the failure. A file with no data at all marks the header with order -1 and still
     * returns true.
     */
    private boolean getServiciosFacturados() {
        boolean ret = true;
        File f = new File(inputfilepath);
        BufferedReader entrada = null;        
        try {
            entrada = new BufferedReader(new FileReader(f));
            //Ley la linea de la cabecera
            if (entrada.ready()){
                String linea = entrada.readLine().trim();            
                //Proceso si la primera linea esta en blanco pero no tiene EOF
                if (linea.equalsIgnoreCase("")){
                    while (linea.equalsIgnoreCase("")){
                        if (entrada.ready()){
                            linea = entrada.readLine().trim();            
                            if (!linea.equalsIgnoreCase(""))
                                armarCabecera(linea);
                        } else
                            break;
                    }
                }else{
                    armarCabecera(linea);
                }
                //Ley cada linea con detalle hasta el final
                while (entrada.ready()) {
                    linea = entrada.readLine().trim();
                    if (!linea.equalsIgnoreCase(""))
                        armarDetalle(linea);
                    //Proceso si se cortaron dos saltos de linea y entro una al while, 
                    //le doy otro chance
                    else if (!(!linea.equalsIgnoreCase("") && (linea == null)) && (entrada.ready())){
                        linea = entrada.readLine().trim();            
                        if (linea != null && !linea.equalsIgnoreCase(""))
                            armarDetalle(linea);
                    }
                }
                
                // For example, details with quantities 2, 3.5 and abc give the header 5.5, since
                // an unparseable quantity counts as zero.
                cabServicioFacturado.setAcumCantPiezas(acumCantPiezas);
                acumCantPiezas = BigDecimal.ZERO;
                
            }else{
              //Cuando viene el archivo vacio
              cabServicioFacturado.setNroOrden(-1);
            }

        } catch (IOException ioe) {
            ret = false;
            ioe.printStackTrace();
            acumCantPiezas = BigDecimal.ZERO;
        } catch (Exception e){
            ret = false;
            e.printStackTrace();
            acumCantPiezas = BigDecimal.ZERO;
        } finally {
            // Closes the reader, also when a line fails to parse.
            try { if (entrada != null) entrada.close(); } catch (IOException e) { }
        }
        return ret;
    }
    
    
    /**
     * Metodo encargado de crear el archivo de Log
     */
    public void crearArchivoLog() {  
        try {
         //Me quedo con el nombre del archivo, sin ruta
         log =  new FileWriter(logpath + inputfilepath.substring(inputfilepath.lastIndexOf("/"), inputfilepath.lastIndexOf('.')) + ".log");         
        }
        catch (Exception e) {
         e.printStackTrace();
        }              
    }
        
        
    /**
     * Metodo encargado de cerrar el archivo de Log
     */
    public void cerrarArchivoLog() {
        if (log != null) {
            try {
                log.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    
    public void moverArchivosBck() throws Exception {
        File fileInput  = new File(inputfilepath);
        // For /in/ab.txt the target is the folder /in/bck/ under the same name ab.txt.
        String ruta = inputfilepath.substring(0, inputfilepath.lastIndexOf("/")) + "/bck/";        
        fileInput.renameTo(new File(ruta + inputfilepath.substring(inputfilepath.lastIndexOf("/"))));
   }
    
    private void armarCabecera(String linea) throws Exception {
        try{
            //n=6 significa que contempla |"" al final de la linea
            //comprueba pipes al final de la linea
            String[] datos = linea.split("\\|", 6);
            String orden = datos[0].trim();

            // The header order must be 0: blank gives -2, non-numeric -3 and any other number -4,
            // stored as the header order; e.g. " 0 " stays 0, "5" becomes -4, "x" becomes -3.
            if (orden.trim().length() == 0)
                orden = "-2";
            else{
                try{
                    int ordenInt = Integer.parseInt(orden);
                    if (ordenInt != 0)
                        orden = "-4";
                }catch(Exception e){
                    orden = "-3";
                  }
            }
            if (orden == null)
                orden = "-1";
            else if(orden.isEmpty())
                orden = "-1";

            cabServicioFacturado.setNroOrden(Integer.parseInt(orden));
            // Fewer than five fields throws ArrayIndexOutOfBoundsException, rethrown as a plain
            // Exception that ends the whole file read.
            cabServicioFacturado.setIdProveedor(datos[1].trim());
            cabServicioFacturado.setNombreArchivo(datos[2].trim());
            cabServicioFacturado.setFechaEmision(datos[3].trim());
            cabServicioFacturado.setCantLineasDetalle(datos[4].trim());
            // The sixth field keeps everything after the fifth pipe, further pipes included.
            if (datos.length == 6)
                cabServicioFacturado.setSumaCantidad(datos[5].trim());
            else
                cabServicioFacturado.setSumaCantidad("");
            
        } catch (NumberFormatException nfe) {
            String message = "Error al parsear datos en cabecera del archivo de entrada: " + nfe.toString();
            nfe.printStackTrace();
            throw new Exception(message);
        }catch (Exception e){
            String message = "Error al parsear datos en cabecera del archivo de entrada: " + e.toString();
            e.printStackTrace();
            throw new Exception(message);
        }
    }
    
    
    private void armarDetalle(String linea) throws Exception {
        try{
            Detalle detalle = new Detalle();
            //separo por |
            String[] datos = linea.split("\\|");
            String orden = datos[0].trim();

            // Blank order gives -2, non-numeric -3, negative -5; a non-negative number is kept,
            // e.g. 7 stays 7 and -1 becomes -5.
            if (orden.trim().length() == 0)
                orden = "-2";
            else{
                try{
                    detalle.setNroOrden(Integer.parseInt(orden));
                    if (Integer.parseInt(orden) < 0)
                        orden = "-5";
                }catch(Exception e){
                    orden = "-3";
                  }
            }
            if (orden == null || orden.trim().equalsIgnoreCase(""))
                orden = "-1";                    

            detalle.setNroOrden(Integer.parseInt(orden));
            detalle.setPeriodoFact(datos[1].trim());
            detalle.setSector(datos[2].trim());
            detalle.setTipoComprb(datos[3].trim());
            detalle.setNroComprb(datos[4].trim());
            detalle.setRemito(datos[5].trim());
            detalle.setProducto(datos[6].trim());
            detalle.setCantidad(datos[7].trim());
            detalle.setUnidadVal(datos[8].trim());
            detalle.setPrecioUnit(datos[9].trim());
            detalle.setPrecioTotal(datos[10].trim());
            // Fields beyond the twelfth are ignored.
            if (datos.length == 12)
                detalle.setObservaciones(datos[11].trim());
            else
                detalle.setObservaciones("");

            listDetServicioFacturado.add(detalle);
            
            BigDecimal cant = BigDecimal.ZERO;
            // The detail is already stored; an unparseable quantity only adds zero to the running
            // sum.
            try{cant = new BigDecimal(detalle.getCantidad());}catch(NumberFormatException nfe){}
            acumCantPiezas = acumCantPiezas.add(cant);
            
        } catch (NumberFormatException nfe) {
            String message = "Error al parsear datos en detalle del archivo de entrada: " + nfe.toString();
            nfe.printStackTrace();
            throw new Exception(message);
        }catch (Exception e){
            String message = "Error al parsear datos en detalle del archivo de entrada: " + e.toString();
            e.printStackTrace();
            throw new Exception(message);
        }
    }
    
   
    /**
     * Returns the live header, not a copy; initializeFileData replaces it with a new object.
     */
    public Cabecera getCabServicioFacturado() {
        return cabServicioFacturado;
    }

    public List<Detalle> getListDetServicioFacturado() {
        return listDetServicioFacturado;
    }
    
    public FileWriter getLog() {
        return log;
    }

    public DBConfig getDbConfig() {
        return dbConfig;
    }

    public static String getInputfilepath() {
        return inputfilepath;
    }

    public String getDbUser() {
        return dbUser;
    }   

    public ServerMailConfig getServerMailConfig() {
        return serverMailConfig;
    }

    public ServerMailSMTPConfig getServerMailSMTPConfig() {
        return serverMailSMTPConfig;
    }

    public UserSenderMailConfig getUserSenderMailConfig() {
        return userSenderMailConfig;
    }

    public void setUserSenderMailConfig(UserSenderMailConfig userSenderMailConfig) {
        this.userSenderMailConfig = userSenderMailConfig;
    }

    public boolean isExisteInputFile() {
        return existeInputFile;
    }
        
}
