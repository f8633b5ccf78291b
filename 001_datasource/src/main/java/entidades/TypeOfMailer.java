package entidades;

/**
 * Identifica el tipo de servicio
 * <ul>
 * <li>{@link #RECEIVER} Receptor de mails</li>
 * <li>{@link #SENDER} Enviador de mails</li>
 * </ul>
 */
public enum TypeOfMailer {
	/**
	 * Whether a mail service receives or sends.
	 */
	RECEIVER, SENDER
}
