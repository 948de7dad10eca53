/*
 * Handles the filter editor form for creating and editing helpdesk filters. process requires a
 * logged-in user and an action. Edit loads an existing filter and lets only its owner change it,
 * while Create builds a new filter owned by the logged user. In both branches the name, condition,
 * sorting and feature structure are checked, and the first failing check stops the request through
 * sendError, which returns to editFilter.jsp with an error key and the submitted values. A
 * successful save forwards to the editor in Edit mode with saved=1.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.beans.User;

import de.belvotia.script.ExpressionBuilder;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * FilterStoredServlet extends HttpServlet. Tato trida zpracovava formulare pro
 * pridavani a editaci helpdeskovskych filtru. Zkontroluje nazev, podminku
 * a trideni, filtr ulozi a vrati se na stranku s editaci filtru.
 */
public class FilterStoredServlet extends HttpServlet {
  ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
  /**
   * Created once per servlet instance and shared by all requests; it is used only to test that a
   * condition or sorting parses.
   */
  ExpressionBuilder exbuilder = ExpressionBuilder.newInstance();

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    process(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    process(request, response);
  }

  protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    HttpSession session=request.getSession();

    User logged=(User)session.getAttribute("user");

    if (logged==null){
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/index.do");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }

    Map params= Event.loadRequestParameters(request);
    response.setContentType("text/plain;charset=UTF-8");
    String action=(String)params.get("action");

    if (action==null){
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/winclose.jsp");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }

    // An action other than Edit or Create matches neither branch, and the method ends without
    // forwarding or writing a body.
    if (action.compareTo("Edit")==0){
      HelpdeskFilter hlf=builder.getHelpdeskFilter(Integer.parseInt((String)params.get("id_filtru")));
      // saved only by the filter's owner, as the editor offers it (isSaveVisible)
      if (hlf.getUser()!=logged.getId()){
        hlf.close();
        RequestDispatcher rd=getServletContext().getRequestDispatcher("/index.do");
        try {
          rd.forward(request, response);
        } catch (IOException ex1) {
          throw new ServletException(ex1.getMessage());
        }

        return;
      }

      // In Edit the name is optional: when absent, the stored name stays. When present, it must be
      // non-empty, and the filter is set to the logged user, who has already been checked to be
      // its owner.
      if (params.get("name")!=null){
        if (kontrolaName((String)params.get("name"))!=true){
          sendError(request,response,"filter.error.name",params);
          return;
        }
        hlf.setName((String)params.get("name"));
        hlf.setUser(logged.getId());
      }

      // archive behaves as a checkbox: any value gives true and absence gives false.
      if (params.get("archive")!=null){
        hlf.setArchive("true");
      }
      else
      {
        hlf.setArchive("false");
      }

      // Without typea the type defaults to 2; a non-numeric typea makes parseInt throw.
      if (params.get("typea")!=null){
        hlf.setType(Integer.parseInt((String)params.get("typea")));
      }
      else{
        hlf.setType(2);
      }

      // Without firstItemOfListTasks, the value comment is stored.
      if (params.get("firstItemOfListTasks")!=null){
        hlf.setFirstItemOfListTasks((String)params.get("firstItemOfListTasks"));
      }
      else{
        hlf.setFirstItemOfListTasks("comment");
      }


      String condition=(String)params.get("condition");
      // The condition is trimmed before the check, so text of only spaces becomes empty and fails,
      // and the trimmed form is what gets stored.
      condition=condition.trim();
      if (kontrolaCondition(condition)!=true){
        sendError(request,response,"filter.error.condition",params);
        return;
      }

      hlf.setCondition(condition);

      String sorting=(String)params.get("sorting");
      sorting=sorting.trim();
      if (kontrolaSorting(sorting)!=true){
        sendError(request,response,"filter.error.sorting",params);
        return;
      }

      hlf.setSorting(sorting);

      // kontrolaFeatureStructure accepts every value, so this error path is never taken.
      if (kontrolaFeatureStructure((String)params.get("featureStructure"))!=true){
        sendError(request,response,"filter.error.featureStructure",params);
        return;
      }

      hlf.setFeatureStructure((String)params.get("featureStructure"));
      hlf.store();
      hlf.close();

      // id_filtru and where are copied unchanged from the request into the editor URL.
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/editFilter.jsp?action=Edit&saved=1&id_filtru="+params.get("id_filtru")+"&where="+params.get("where"));
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }
    }
    else if (action.compareTo("Create")==0){
      // A new filter component; its getComponentId is read only after store below.
      HelpdeskFilter hlf=builder.getHelpdeskFilter();

      if (kontrolaName((String)params.get("name"))!=true){
        sendError(request,response,"filter.error.name",params);
        return;
      }

      hlf.setName((String)params.get("name"));

      if (params.get("archive")!=null){
        hlf.setArchive("true");
      }
      else
      {
        hlf.setArchive("false");
      }

      if (params.get("typea")!=null){
        hlf.setType(Integer.parseInt((String)params.get("typea")));
      }
      else{
        hlf.setType(2);
      }

      hlf.setUser(logged.getId());

      // Unlike Edit, Create checks and stores condition and sorting without trimming them.
      if (kontrolaCondition((String)params.get("condition"))==false){
        sendError(request,response,"filter.error.condition",params);
        return;
      }

      hlf.setCondition((String)params.get("condition"));

      if (kontrolaSorting((String)params.get("sorting"))==false){
        sendError(request,response,"filter.error.sorting",params);
        return;
      }

      hlf.setSorting((String)params.get("sorting"));

      if (kontrolaFeatureStructure((String)params.get("featureStructure"))==false){
        sendError(request,response,"filter.error.featureStructure",params);
        return;
      }

      hlf.setFeatureStructure((String)params.get("featureStructure"));
      hlf.store();

      // where must be present here. The value user also creates an assignment linking the new
      // filter to its creator, with access and visible both set to 1.
      if (((String)params.get("where")).compareTo("user")==0){
        HelpdeskUserFilter hulf=builder.getHelpdeskUserFilter();

        hulf.setFilter_id(hlf.getComponentId());
        hulf.setUser_id(String.valueOf(logged.getId()));
        hulf.setAccess("1");
        hulf.setVisible("1");

        hulf.store();
        hulf.close();
      }

      // Built before hlf.close(), so the stored filter's component id can still be read.
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/editFilter.jsp?action=Edit&saved=1&id_filtru="+String.valueOf(hlf.getComponentId())+"&where="+params.get("where"));
      hlf.close();
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }
    }
  }

  /**
   * Rejects only the empty string; whitespace-only names pass.
   */
  private boolean kontrolaName(String name){
    if (name.length()==0){
      return false;
    }

    return true;
  }

  private boolean kontrolaSorting(String sorting){
    if (sorting.length()==0){
      return false;
    }

    // The sorting is wrapped in parentheses and parsed as one expression, and a null parse result
    // counts as invalid.
    if (exbuilder.parse("("+sorting+")")==null){
      return false;
    }

    return true;
  }

  private boolean kontrolaCondition(String condition){
    if (condition.length()==0){
      return false;
    }

    // Same parse test as for sorting, applied to the condition.
    if (exbuilder.parse("("+condition+")")==null){
      return false;
    }

    return true;
  }

  private boolean kontrolaFeatureStructure(String featureStructure){
    return true;
  }

  /**
   * The name goes back as a request attribute and the other submitted values go into the editor
   * URL. Only the condition is URL-encoded, as UTF-8. The message becomes the error parameter.
   */
  private void sendError(HttpServletRequest request, HttpServletResponse response, String message,Map params) throws ServletException{
    request.setAttribute("name",params.get("name"));

    try{
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/editFilter.jsp?action="+params.get("action")+"&id_filtru="+params.get("id_filtru")+"&error="+message+"&where="+params.get("where")+"&sorting="+params.get("sorting")+"&condition="+URLEncoder.encode((String)params.get("condition"),"UTF-8")+"&type="+params.get("typea"));
      rd.forward(request, response);
    } catch (IOException ex1) {
      throw new ServletException(ex1.getMessage());
    }
  }
}
