/*
 * Sends a mail built from the script arguments as a separate message to each address in to.
 * Connection data comes from the TaskpoolProperties resource bundle when an argument is the
 * placeholder _. One JavaMail Session is built first and reused for every recipient. A failure for
 * one address is logged and the loop moves on to the next address.
 */
package de.belvotia.script;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.util.DynamicString;
import cz.zenvovan.util.SMTPAuthenticator;

import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class FunctionSendMail extends Function {

   static Logger log = Logger.getLogger(FunctionSendMail.class);
   
   public FunctionSendMail(String name) {
      super(name);
      addParamName("server");
      addParamName("from");
      addParamName("to");
      addParamName("subject");
      addParamName("body");
      addParamName("format");
      addParamName("charset");
   }

   public void execute() {
      String server = getVariable("server").toString();
      String from = getVariable("from").toString();
      String to = getVariable("to").toString();
      String subject = getVariable("subject").toString();
      String body = getVariable("body").toString();
      String format = getVariable("format").toString();
      String charset = getVariable("charset").toString();
      ResourceBundle rb = TaskpoolProperties.getResourceBundle();

      Properties props = new Properties();
      // With _ as server, both host and port come from the bundle; an explicit server uses the
      // default SMTP port, because no port is set in that case.
      if (server.equals("_")) {
         server = rb.getString("mail.smtp");
         props.put("mail.smtp.port", rb.getString("mail.smtp.port").trim());
      }
      if (from.equals("_"))
         from = rb.getString("email.from");

      // Login and password are read from the bundle in every case. ResourceBundle.getString throws
      // MissingResourceException when a key is absent.
      String login = rb.getString("mail.smtp.login");
      if (login != null)
         login = login.trim();
      String password = rb.getString("mail.smtp.password");
      if (password != null)
         password = password.trim();
      props.put("mail.smtp.host", server);

      Session session;
      // Authentication is switched on only when both values are non-empty after trimming;
      // otherwise the session connects without credentials.
      if (login != null && login.length() > 0 && password != null && password.length() > 0) {
         props.setProperty("mail.smtp.auth", "true");
         Authenticator auth = new SMTPAuthenticator(login, password);
         session = Session.getInstance(props, auth);
      } else
         session = Session.getInstance(props);
      
      // The address list is normalised to commas and split; the length check skips empty entries.
      Iterator iter = DynamicString.explodeList(unifySeparators(to), ',').iterator();
      while (iter.hasNext()) {
         String email = (String) iter.next();
         if (email.length() > 0) {
            try {
               MimeMessage message = new MimeMessage(session);
               message.setFrom(new InternetAddress(from));
               message.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
               message.setSubject(subject, charset);
               message.setText(body, charset);
               // Set after setText so that the given format, for example text/html, replaces the
               // plain-text content type with the given charset.
               message.setHeader("Content-Type", format + "; charset="+charset);
               // Adds a custom Taskpool: SEND header to each message.
               message.addHeader("Taskpool", "SEND");
               Transport.send(message);
               log.debug("Send escalation to " + email + ", subject: " + subject );
            } catch(Exception e) {
               log.error(e, e);
            }   
         }
                     
      }
     
   }
   
   private String unifySeparators(String text) {
      return text.trim().replaceAll(" *[ ;,] *", ",");
   }
}
