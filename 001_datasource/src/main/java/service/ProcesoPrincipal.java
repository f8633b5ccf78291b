/*
 * Imports a billed-services file. Config loads its header and details, ValidacionesDAO checks them
 * against the database, and AltasDAO inserts them. EnvioMails then mails each sector about the
 * lotes list that was handed to detail validation. The return code is 1 with no connection or no
 * input file, 0 when the insert and all mails succeed, 88 when mailing fails, and 99 otherwise.
 * Unless the provider does not match, a log record is inserted, the log file is closed and the
 * files are moved at the end.
 */
package service;

import DAO.AltasDAO;
import DAO.ValidacionesDAO;

import conection.SybaseConnection;

import datasource.Config;

import entidades.Cabecera;
import entidades.Detalle;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import main.ProcessResult;

import serverMail.EnvioMails;

/**
 * Entry point of service call 
 */

public class ProcesoPrincipal {
	
	
	public ProcessResult procesar(String proveedor, String observaciones, String user) throws Exception {
		final ProcessResult result = new ProcessResult(Integer.valueOf(99));//el proceso puede terminar antes por error del archivo, eso se controla
		boolean retInsert = false;

		Config.get().initializeFileData();
		final Cabecera cabecera = Config.get().getCabServicioFacturado();
		// A provider given by the caller must match the one in the file header. A mismatch returns
		// a message result before any log or database work.
		if(proveedor!=null && !proveedor.trim().equals(cabecera.getIdProveedor().trim()))
			return new ProcessResult("Proveedor no coincide con el del archivo seleccionado");
		
		
		if(Config.get().isExisteInputFile()) {
			Config.get().crearArchivoLog();
		}
		List<Detalle> listaDetalle = Config.get().getListDetServicioFacturado();
		List<String> lotes = new ArrayList<String>();
		Connection con = abrirConexion();
		if(con==null || !Config.get().isExisteInputFile()) {
			result.setReturnCode(1);
		}else {
			boolean retValCab = ValidacionesDAO.validacionesCabecera(con, cabecera, listaDetalle.size(), listaDetalle);		
			if (retValCab){
				boolean retValDet = ValidacionesDAO.validacionesDetalle(con, listaDetalle, cabecera, lotes);
				if(retValDet) {
					cabecera.setObservaciones(observaciones==null?"":observaciones);
					retInsert = AltasDAO.insertarCabeceraYDetalles(con, cabecera, listaDetalle, user);	
				}
				
				// Counted even when detail validation fails or nothing is inserted.
				result.setImportedRecords(countImportedRecords(listaDetalle));	
				result.setTotalRecords(listaDetalle.size());
				if(retInsert){
					EnvioMails em = new EnvioMails();
					if (em.enviarMails(con, lotes)) {
						result.setReturnCode(0);
					}else {
						result.setReturnCode(88);
					}
				}
			}
		}			
		// Also runs when con is null, and con is passed on as it is.
		AltasDAO.insertarRegistroLog(con, cabecera, retInsert);
		Config.get().cerrarArchivoLog();			
		Config.get().moverArchivosBck();
		
		return result;
	}

	private Connection abrirConexion() throws Exception {
		return SybaseConnection.getConnection(Config.get());
	}
	
	/**
	 * Cuenta los detalles marcados para importar.
	 * @param detalles
	 * @return cantidad de detalles a importar
	 */
	private int countImportedRecords(final List<Detalle> detalles) {		
		int result = 0;
		for(final Detalle detalle : detalles) {
			if(detalle.isImportar()) {
				result++;
			}
		}
		return result;
	}
}
