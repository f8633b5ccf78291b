/*
 * Sends one HTML mail per sector, listing that sector's billed periods and batches, to recipients
 * that MailDAO looks up for the sector. Each entry of lotes starts with its sector before the
 * first '-'. The list is sorted so equal sectors sit next to each other and their lines build up
 * in one body.
 */
package serverMail;

import DAO.MailDAO;

import datasource.Config;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import service.Emailer;

public class EnvioMails extends MailsConfig implements Mails {

	public Config config;

	public boolean enviarMails(Connection con, List<String>lotes) {
		boolean ret = true;
		try{
			Emailer emailer = new Emailer(Config.get());			
			// Sorts the caller's list in place.
			Collections.sort(lotes);	

			// An empty list, or an entry with no '-', throws here, and the catch then returns
			// false.
			String sectorAnt = lotes.get(0).substring(0,(lotes.get(0).indexOf('-')));
			String sector = "";
			String cabeceraCuerpo = "Se le informa que tiene servicios facturados a conciliar correspondientes a:<br>";
			String cuerpo = cabeceraCuerpo;
			String asunto = "Servicios facturados. Sector: ";
			List<String>direcciones = new ArrayList<String>();
			boolean envioMail = false;

			for(String lote :lotes){
				sector = lote.substring(0,(lote.indexOf('-')));
				// The sector changed, so the previous sector's body is sent and a new body is
				// started.
				if (!sector.equals(sectorAnt)){
					direcciones = MailDAO.obtenerMailsSector(con, sectorAnt);
					boolean retSendMail = emailer.sendMail(direcciones, cuerpo, asunto + sectorAnt);
					if (!retSendMail){
						ret = false;
					}
					cuerpo = cabeceraCuerpo;
					envioMail = true;
				}

				String periodoYLote = lote.substring(lote.indexOf('-') + 1);
				// For "S1-202301-7" the line is three spaces, 202301, five spaces, 7 and a line
				// break.
				periodoYLote = "&nbsp;&nbsp;&nbsp;" + periodoYLote.replace("-", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;") + "<br>";
				cuerpo += periodoYLote;
				
				sectorAnt = sector;
				envioMail = false;
			}
			
			// envioMail is reset on each iteration, so this sends the last sector's body.
			if (!envioMail){
				direcciones = MailDAO.obtenerMailsSector(con, sector);
				boolean retSendMail = emailer.sendMail(direcciones, cuerpo, asunto + sector);
				if (!retSendMail){
					ret = false;
				}
			}
		}catch(Exception e){
			ret = false;
			e.printStackTrace();
		}

		return ret;	
	}

	public void leerMails(String carpeta, String ubicacion) {
	}

	public void eliminarMails() {
	}

	public void enviar() {
	}
}
