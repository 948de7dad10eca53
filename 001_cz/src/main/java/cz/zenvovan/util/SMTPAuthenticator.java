package cz.zenvovan.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Implementace javax.mail.Authenticator pro pouziti s SMTP pri odesilani mailu.
 */
public class SMTPAuthenticator extends Authenticator
{
	/** Uzivatelske jmeno (pouzito v getPasswordAuthentication) */
	private String m_sUsername;

	/** Heslo (pouzito v getPasswordAuthentication) */
	private String m_sPassword;


	/**
	 * Konstruktor - jen vyplni promenne
	 *
	 * @param _sUsername uzivatelske jmeno (pouzito v getPasswordAuthentication)
	 * @param _sPassword heslo (pouzito v getPasswordAuthentication)
	 */
	public SMTPAuthenticator(String _sUsername, String _sPassword)
	{
		// Stored as given. Neither value is checked here.
		m_sUsername = _sUsername;
		m_sPassword = _sPassword;
	}

	/**
	 * Vraci objekt nesouci informace o uzivatelskem jmene a hesle pro autorizaci pri odesilani mailu.
	 *
	 * @return objekt nesouci informace o uzivatelskem jmene a hesle pro autorizaci pri odesilani mailu
	 */
	public PasswordAuthentication getPasswordAuthentication()
	{
		// JavaMail calls this when the server asks for credentials. Each call gets a new object
		// holding the values from construction.
		return new PasswordAuthentication(m_sUsername, m_sPassword);
	}
}
