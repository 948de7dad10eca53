package cz.zenvovan.jobpool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;

/**
 * GreenMail's SMTP and POP3 server, started once per test run on free ports of 127.0.0.1. The
 * running application is pointed at it by its own settings: mail.smtp and mail.smtp.port of
 * taskpool.properties (as TaskpoolProperties holds them) and JavaMail's mail.pop3.port of the JVM,
 * which MailChecker's session reads; a pool's mailbox by its POP3 metatags.
 */
public class TestMail {
	private static GreenMail server;

	public static synchronized GreenMail server() throws Exception {
		if (server == null) {
			TestApplication.context();
			// GreenMail too makes its messages in the JVM's default mail session: let it be the one MailChecker
			// makes first in the application, over the system properties
			Session.getDefaultInstance(System.getProperties(), null);
			// Both setups ask for port 0. The ports actually bound are read back from getSmtp and
			// getPop3 after start.
			server = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp"),
					new ServerSetup(0, "127.0.0.1", "pop3") }));
			server.start();
			Properties p = new Properties();
			// All other settings of the application's file are kept. Only the SMTP host and port
			// are replaced before the whole set becomes the bundle.
			InputStream in = new FileInputStream(new File(TestApplication.WEBAPP, "WEB-INF/taskpool.properties"));
			p.load(in);
			in.close();
			p.setProperty("mail.smtp", "127.0.0.1");
			p.setProperty("mail.smtp.port", "" + server.getSmtp().getPort());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// setResourceBundle takes a bundle, so the edited properties are written out and read
			// back as a PropertyResourceBundle.
			p.store(out, null);
			TaskpoolProperties.setResourceBundle(new PropertyResourceBundle(new ByteArrayInputStream(out.toByteArray())));
			System.setProperty("mail.pop3.port", "" + server.getPop3().getPort());
		}
		return server;
	}

	/**
	 * A GreenMail mailbox <login>@localhost read by the pool (POP3 metatags 3, 4, 5, 15), as the pool's
	 * page saves them; the helpdesk pool's jobpool (52) and "helpdesk active" (18) as the helpdesk pool page.
	 */
	public static String mailbox(int jobpool, String login, String password, boolean helpdesk) throws Exception {
		server().setUser(login + "@localhost", login, password);
		HelpdeskPool pool = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskPoolByJpid(jobpool);
		// Pairs of metatag number and value, walked two at a time below. The even entries must
		// parse as ints.
		String[] metatags = { "3", "127.0.0.1", "4", login, "5", password, "15", "1", "52", "" + jobpool, "18", helpdesk ? "1" : "0" };
		for (int i = 0; i < metatags.length; i += 2) {
			pool.setMetatag(Integer.parseInt(metatags[i]), metatags[i + 1]);
		}
		pool.storeAndClose();
		return login + "@localhost";
	}

	/** Sends a mail over GreenMail's SMTP, with a small text file attached when a file name is given. */
	public static void send(String to, String from, String subject, String body, String file) throws Exception {
		Properties p = new Properties();
		p.setProperty("mail.smtp.host", "127.0.0.1");
		p.setProperty("mail.smtp.port", "" + server().getSmtp().getPort());
		// A session of its own, separate from the JVM's default one that the application and
		// GreenMail share.
		MimeMessage m = new MimeMessage(Session.getInstance(p));
		m.setFrom(new InternetAddress(from));
		m.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		m.setSubject(subject);
		m.setText(body);
		if (file != null) {
			MimeMultipart parts = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			parts.addBodyPart(text);
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.setText("paper");
			attachment.setFileName(file);
			parts.addBodyPart(attachment);
			m.setContent(parts);
		}
		Transport.send(m);
	}

	/** @return the text of a mail, the first part of a multipart one */
	public static String text(MimeMessage m) throws Exception {
		Object content = m.getContent();
		return (content instanceof Multipart ? ((Multipart) content).getBodyPart(0).getContent() : content).toString();
	}

	/**
	 * Waits up to 15 s until at least n mails with the text in their subject have come into the mailbox of the address. Each pass reads a
	 * copy of the inbox (a synchronized list that the application's mail threads may still add to).
	 * @return the subject and the text of each such mail
	 */
	public static List<String> mails(String to, String subject, int n) throws Exception {
		List<String> found = new ArrayList<String>();
		// Up to 150 passes, 100 ms apart after the first, so about 15 s. It always makes one pass,
		// even for n = 0. On timeout it returns fewer than n mails without failing.
		for (int i = 0; i < 150 && (i == 0 || found.size() < n); i++) {
			Thread.sleep(i == 0 ? 0 : 100);
			// Cleared each pass, so the result is only what the last pass found.
			found.clear();
			GreenMailUser user = server().getUserManager().getUserByEmail(to);
			// No GreenMail user exists until a mail or mailbox() makes one, so a null user counts
			// as an empty inbox.
			for (StoredMessage m : user == null ? new ArrayList<StoredMessage>() : new ArrayList<StoredMessage>(server.getManagers().getImapHostManager().getInbox(user).getMessages())) {
				if (m.getMimeMessage().getSubject().contains(subject)) {
					found.add(m.getMimeMessage().getSubject() + "\n" + allText(m.getMimeMessage()));
				}
			}
		}
		return found;
	}

	/**
	 * Joins the text of all leaf parts depth-first, with no separator between them.
	 */
	private static String allText(Part part) throws Exception {
		Object content = part.getContent();
		if (!(content instanceof Multipart)) {
			return String.valueOf(content);
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < ((Multipart) content).getCount(); i++) {
			text.append(allText(((Multipart) content).getBodyPart(i)));
		}
		return text.toString();
	}
}
