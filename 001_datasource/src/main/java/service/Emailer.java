/*
 * Builds an authenticated JavaMail session from Config's SMTP and sender settings and sends HTML
 * mail through it. The constructor stores the Config and calls setPropiedadesSmtp. That method
 * fills props first and only then creates the session, because Session.getInstance reads them at
 * creation. sendMail uses that session and the sender's address for each message.
 */
package service;

import datasource.Config;

import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Processes and expedites email
 */
public class Emailer {
	
	public Properties props = new Properties();
	private Config config;
    public Session session;
    
    /**
     * Constructor injects the configuration module
     * @param c
     * @throws Exception
     */
    public Emailer(Config c) throws Exception{
		this.config = c;
		setPropiedadesSmtp();
	}
	
    /**
     * Set the smtp configuration from the config
     */
	public void setPropiedadesSmtp() {
		
		System.out.println("toma sesion");
		generarPropertiesMail();
		
		session = Session.getInstance(props, new Authenticator() {
		    @Override
		    protected PasswordAuthentication getPasswordAuthentication() {
		         // JavaMail calls this when the server requires authentication, and the
		         // credentials are read from config at that moment.
		         return new PasswordAuthentication(
		        		 config.getUserSenderMailConfig().getUsuarioMail(), 
		        		 config.getUserSenderMailConfig().getPasswordMail());
		    }
		    });
		
	}
	
	private void generarPropertiesMail()
	{
		props.setProperty("mail.smtp.host",      config.getServerMailSMTPConfig().getSMTPHost());
        // Properties values must be strings, so the boolean settings are converted.
        props.setProperty("mail.smtp.starttls.enable",  String.valueOf(config.getServerMailSMTPConfig().getSMTPStarttlsEnable()));
        props.setProperty("mail.smtp.port",       config.getServerMailSMTPConfig().getSMTPPort());
        props.setProperty("mail.smtp.user",      config.getUserSenderMailConfig().getUsuarioMail());
        props.setProperty("mail.smtp.auth",      String.valueOf(config.getServerMailSMTPConfig().getSMTPAuth()));
        props.setProperty("mail.smtp.pass",      config.getUserSenderMailConfig().getPasswordMail());
	}

/**
 * Sends an HTML message to the given recipients.
 * @param destinatarios
 * @param texto
 * @param asunto
 * @return false if there are no recipients or sending fails
 */
	public boolean sendMail(List<String> destinatarios, String texto, String asunto){
		boolean ret = true;
		try {
			  //create Multipart object and its parts to it    
	        Multipart mp = new MimeMultipart();

	        MimeMessage message = new MimeMessage(session); 
	        
	        MimeBodyPart texPart = new MimeBodyPart(); 
	        // The message has this single part, so texto goes out as HTML.
	        texPart.setContent(texto, "text/HTML");
	        mp.addBodyPart(texPart); 
	        

	        message.setFrom(new InternetAddress(config.getUserSenderMailConfig().getUsuarioMail())); 
	        
	        String receivers = "";
	        for(String rec : destinatarios){
	        	receivers += rec + ", ";
	        }
	        
	        message.setContent(mp);
	        
	        
	        // An empty list leaves receivers empty, so nothing is sent and false is returned.
	        if (receivers.trim().length() == 0){
	        	ret = false;
	        }else{
	            receivers = receivers.substring(0, receivers.length() - 2);
	            message.setRecipients(Message.RecipientType.TO , InternetAddress.parse(receivers)); 
	            message.setSubject(asunto);	            
	            Transport.send(message);
	        }
			
		} catch (MessagingException e) {
			// Address parsing failures and sending failures both end here and return false.
			ret = false;
			e.printStackTrace();
		}
		
	    return ret;
	}
	            
}
