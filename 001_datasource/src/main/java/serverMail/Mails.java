package serverMail;

/**
 * Specification for sent and received emails
 */
public interface Mails {	
	
	 public void leerMails(String carpeta, String ubicacion);
	
	 public void eliminarMails();
     
	 public void enviar();
}
