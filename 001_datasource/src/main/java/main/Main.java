/*
 * Stores three paths in the shared Config, runs ProcesoPrincipal and reports its return code. main
 * reads the paths from the command line, runs as user AUT and ends the JVM with the code. execute
 * takes the paths, a provider and remarks as arguments, runs as IMP and returns the result
 * instead.
 */
package main;

import datasource.Config;

import service.ProcesoPrincipal;

public class Main
{
	
	public static void main( String[] args ) throws Exception
	{
		// Stays 99 if anything throws before the result is read.
		int ret = 99;
		try {
			Config.setBasepath(args[0]);
			Config.setInputfilepath(args[1]);
			Config.setLogpath(args[2]);
			
			ProcesoPrincipal pp = new ProcesoPrincipal();
			ProcessResult pr = pp.procesar(null, null, "AUT");
			ret = pr.getReturnCode();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			System.out.println("Ret: " + ret);
			// This is in finally, so the JVM exits with ret even after an exception.
			System.exit(ret);
		}
   }
    
	
	/**
	 * Ejecuta el proceso con las rutas y datos recibidos.
	 * @param baseDirPath
	 * @param inputFilePath
	 * @param logsDirPath
	 * @param proveedor
	 * @param observaciones
	 * @throws Exception
	 */
	public static ProcessResult execute(String baseDirPath, String inputFilePath, String logsDirPath, String proveedor, String observaciones)throws Exception
	{
		try {
			Config.setBasepath(baseDirPath);
			Config.setInputfilepath(inputFilePath);
			Config.setLogpath(logsDirPath);
			
			ProcesoPrincipal pp = new ProcesoPrincipal();
			return pp.procesar(proveedor, observaciones, "IMP");
			
		} catch (Exception e) {
			e.printStackTrace();
			// Failures become a result with code 99 instead of propagating.
			return new ProcessResult(Integer.valueOf(99));
		}
	}

}
