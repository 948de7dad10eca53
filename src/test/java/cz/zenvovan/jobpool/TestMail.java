package cz.zenvovan.jobpool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.mail.Multipart;
import javax.mail.Part;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * A GreenMail SMTP server on a free port of 127.0.0.1, started once per test run; the application's SMTP
 * settings (mail.smtp and mail.smtp.port of WEB-INF/taskpool.properties, as TaskpoolProperties gives them to
 * EmailTask) point at it from then on.
 */
public class TestMail {
	private static GreenMail server;

	/** Starts the server and points the settings at it (once). */
	public static synchronized GreenMail start() throws Exception {
		if (server == null) {
			TestApplication.context();
			ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			int port = socket.getLocalPort();
			socket.close();
			server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			server.start();
			Properties settings = new Properties();
			FileInputStream in = new FileInputStream(new File(TestApplication.WEBAPP, "WEB-INF/taskpool.properties"));
			settings.load(in);
			in.close();
			settings.setProperty("mail.smtp", "127.0.0.1");
			settings.setProperty("mail.smtp.port", String.valueOf(port));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			settings.store(out, null);
			TaskpoolProperties.setResourceBundle(new PropertyResourceBundle(new ByteArrayInputStream(out.toByteArray())));
		}
		return server;
	}

	/**
	 * Waits up to 15 s until at least n mails with the text in their subject have come into the mailbox of the address.
	 * @return the subject and the text of each such mail
	 */
	public static List<String> mails(String to, String subject, int n) throws Exception {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < 150 && (i == 0 || found.size() < n); i++) {
			Thread.sleep(i == 0 ? 0 : 100);
			found.clear();
			GreenMailUser user = start().getUserManager().getUserByEmail(to);
			for (StoredMessage m : user == null ? new ArrayList<StoredMessage>() : server.getManagers().getImapHostManager().getInbox(user).getMessages()) {
				if (m.getMimeMessage().getSubject().contains(subject)) {
					found.add(m.getMimeMessage().getSubject() + "\n" + text(m.getMimeMessage()));
				}
			}
		}
		return found;
	}

	private static String text(Part part) throws Exception {
		Object content = part.getContent();
		if (!(content instanceof Multipart)) {
			return String.valueOf(content);
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < ((Multipart) content).getCount(); i++) {
			text.append(text(((Multipart) content).getBodyPart(i)));
		}
		return text.toString();
	}
}
