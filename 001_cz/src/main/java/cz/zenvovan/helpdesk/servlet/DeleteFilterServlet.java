/*
 * Deletes one helpdesk filter, named by the id_filtru request parameter, together with every user
 * assignment that refers to it. GET and POST both go through process. process first requires a
 * logged-in user in the session and an id, then loads the filter and checks access. The user
 * assignments are found through a condition map passed to the component builder, and each one is
 * removed and closed before the filter itself is removed. Afterwards the browser is redirected to
 * the user filter list when userList is present, otherwise to the general filter list.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * DeleteFilterServlet extends HttpServlet. Tato servleta zpracovava parametr
 * id_filtru, ktery nese filtr, ktery chci mazat. Dany filtr pote smazu
 * i s jeho prirazenimi uzivatelum.
 */
public class DeleteFilterServlet extends HttpServlet {
  /**
   * Obtained once, when the servlet instance is created, and shared by every request that instance
   * handles.
   */
  ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    process(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    process(request, response);
  }

  protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    HttpSession session=request.getSession();

    User logged=(User)session.getAttribute("user");

    String id=request.getParameter("id_filtru");

    // A missing session user or a missing id sends the request to the login page, and the return
    // stops processing so nothing is deleted.
    if (logged==null||id==null){
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/login.jsp");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }

    // A non-numeric id makes Integer.parseInt throw NumberFormatException out of process.
    HelpdeskFilter hlf=builder.getHelpdeskFilter(Integer.parseInt(id));
    // the user's own filter, or as the filter list shows them: any for the administrator, those of his customer's users for a customer's administrator
    AccessList al=(AccessList)session.getAttribute("access");
    User owner=TaskpoolLowLevelDomain.getInstance().getUsers().getUser(hlf.getUser());
    // Refused only when the filter is not the logged user's, the access list is not admin, and the
    // customer check fails. The customer check fails when the access list's customer is 0 or
    // below, the owner is unknown, or the owner belongs to another customer. Example: a customer 5
    // administrator deleting a filter of a user with customer id 5 passes.
    if (hlf.getUser()!=logged.getId()&&!al.isAdmin()&&(al.getCustomer()<=0||owner==null||owner.getCustomerId()!=al.getCustomer())){
      // The loaded filter is closed before the refusal is forwarded.
      hlf.close();
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/login.jsp");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }
    Map podminky=new HashMap();
    podminky.put(new Integer(214),id);
    // The collection holds the Integer ids of the matching assignments, and each one is loaded
    // separately in the loop.
    Collection hulfc=builder.getHelpdeskUserFilterCollection(podminky);
    Iterator i=hulfc.iterator();
    while (i.hasNext()){
      Integer iduf=(Integer)i.next();
      HelpdeskUserFilter hulf=builder.getHelpdeskUserFilter(iduf.intValue());
      // Assignments are removed before the filter they point to, and each is closed right after.
      hulf.remove();
      hulf.close();
    }

    hlf.remove();
    hlf.close();

    // Only the presence of userList matters, not its value. A failed redirect is only printed as a
    // stack trace and is not reported to the client.
    if (request.getParameter("userList")!=null){
      try {
        response.sendRedirect("listUserFilters.jsp");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    else{
      try {
        response.sendRedirect("listFilters.jsp");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
