/*
 * Checks POP3 mail for one helpdesk pool on request and writes a short HTML status page. The pool
 * is looked up by the jobpool id in parameter id. When its metatag 15 equals 1, metatags 3, 4 and
 * 5 supply host, login and password to a MailChecker. The page shows the pool id and one of
 * INACTIVE, OK or ERROR.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.util.MailChecker;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * HelpdeskGetMail extends HttpServlet. Tato servleta zpracovava parametr
 * id, ktery nese informaci o Jobpool ID poolu.
 * Dle tohoto ID najdu helpdeskovy pool a pokud ma zapnute zpracovani posty,
 * zkontroluju postu pres POP3 a vypisu vysledek.
 */
public class HelpdeskGetMail extends HttpServlet {
  private ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

  public void doGet(HttpServletRequest request, HttpServletResponse response) {
    process(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) {
    process(request, response);
  }

  protected void process(HttpServletRequest request, HttpServletResponse response) {
    try {
      // The catch below handles only IOException, so a missing or non-numeric id passes
      // NumberFormatException on to the container.
      Integer jobpoolId=Integer.parseInt(request.getParameter("id"));

      HelpdeskPool pool=builder.getHelpdeskPoolByJpid(jobpoolId);

      String traceMsg="INACTIVE";

      if (pool.getMetatag(15).equals("1")){
        String host=pool.getMetatag(3);
        String login=pool.getMetatag(4);
        String passwd=pool.getMetatag(5);

        MailChecker checker=new MailChecker(pool,"pop3",host,login,passwd);
        // ERROR is set before the check so it remains when check returns false. INACTIVE remains
        // when mail handling is off.
        traceMsg="ERROR";
        if (checker.check()){
          traceMsg="OK";
        }
      }

      response.setContentType("text/html;charset=UTF-8");
      PrintWriter pw=response.getWriter();

      pw.println("<html><head><title>Helpdesk Mail Client</title></head><body>");
      pw.println("Pool ID "+jobpoolId);
      pw.println(traceMsg);
      pw.println("</form></body></html>");

    }
    catch (IOException e) {
      // Only failures to write the page reach here. They are logged, and the response is left as
      // it is.
      Logger.getLogger(HelpdeskGetMail.class).error(e,e);
    }
  }
}
