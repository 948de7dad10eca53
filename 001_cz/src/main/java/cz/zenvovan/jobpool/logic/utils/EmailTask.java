package cz.zenvovan.jobpool.logic.utils;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.util.SMTPAuthenticator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Thread that sends the collected messages over the SMTP server of taskpool.properties
 * (mail.smtp and mail.smtp.port, with mail.smtp.login and mail.smtp.password when given).
 */
public class EmailTask extends Thread {
	private static Logger log = Logger.getLogger(EmailTask.class);

	private Session session;
	private List<MimeMessage> messages = new ArrayList<MimeMessage>();

	public EmailTask() {
		super("EmailTask");
		ResourceBundle rb = TaskpoolProperties.getResourceBundle();
		Properties props = new Properties();
		// ResourceBundle.getString throws MissingResourceException, so all four keys must exist.
		// Login and password may be empty.
		props.put("mail.smtp.host", rb.getString("mail.smtp").trim());
		props.put("mail.smtp.port", rb.getString("mail.smtp.port").trim());
		String login = rb.getString("mail.smtp.login").trim();
		String password = rb.getString("mail.smtp.password").trim();
		// Authentication is used only when both login and password are given.
		if (login.length() > 0 && password.length() > 0) {
			props.setProperty("mail.smtp.auth", "true");
			session = Session.getInstance(props, new SMTPAuthenticator(login, password));
		} else
			session = Session.getInstance(props);
	}

	/**
	 * @return a new empty message of the mail session
	 */
	public MimeMessage createMessage() {
		return new MimeMessage(session);
	}

	/**
	 * @param message message sent when the thread runs
	 */
	public void addMessage(MimeMessage message) {
		// Add every message before start(). run iterates the ArrayList, and adding while it runs
		// can throw ConcurrentModificationException.
		messages.add(message);
	}

	public void run() {
		for (MimeMessage message : messages) {
			try {
				Transport.send(message);
			} catch (Exception e) {
				// A failed message is logged and skipped. The others are still sent, and nothing
				// is retried.
				log.error("Sending mail failed", e);
			}
		}
	}
}
