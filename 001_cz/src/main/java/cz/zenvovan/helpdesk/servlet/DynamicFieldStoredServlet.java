/*
 * Saves a customer's dynamic field from a form. The request values are merged into the
 * DynamicFieldBean kept under dynamicField in the session, then validated, then copied into a
 * HelpdeskDynamicField component and stored. Only the user recorded as the customer's user may
 * save. Labels come from parameters named by each language value followed by lang, so a language
 * with value 2 reads parameter 2lang. On a validation error the bean goes back to the editor. On
 * success the session bean is removed and the editor is reopened on the stored field.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionBuilder;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.webapp.example.LabelValueBean;

/**
 * DynamicFieldStoredServlet extends HttpServlet. Tato trida zpracovava formular
 * pro ulozeni dynamickeho pole. Hodnoty z formulare doplni do beanu v session,
 * zkontroluje je a pole ulozi.
 */
public class DynamicFieldStoredServlet extends HttpServlet {
  ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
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

    Customer customer=(Customer)session.getAttribute("customer");

    // Set before any forward, so every path below answers with this content type.
    response.setContentType("text/plain;charset=UTF-8");

    // Passes only when a user is logged in and has the same id as the customer's user; everyone
    // else is forwarded to index.do.
    if (logged==null||(logged!=null&&customer.getUser().getId()!=logged.getId())){
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/index.do");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }

    Map params= Event.loadRequestParameters(request);
    String action=(String)params.get("action");

    // Without an action there is nothing to save, so winclose.jsp is shown instead.
    if (action==null){
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/winclose.jsp");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }


    // Projdu postupne vsechny jazyky a zjistuju, jestli obsahuji hodnotu
    Langs langs=TaskpoolLowLevelDomain.getInstance().getLangs();
    List langsList=langs.list();
    Iterator i=langsList.iterator();
    DynamicFieldBean dynamicField=(DynamicFieldBean)session.getAttribute("dynamicField");

    while (i.hasNext()){
      LabelValueBean lbv=(LabelValueBean)i.next();
      // Only languages whose lang parameter was submitted get a label added to the session bean.
      if (params.containsKey(lbv.getValue()+"lang")){
        LabelBean lb=new LabelBean();
        lb.setIdLang(Integer.parseInt(lbv.getValue()));
        lb.setValue((String)params.get(lbv.getValue()+"lang"));
        dynamicField.addLabel(lb);
      }
    }

    // A zkusim nahackovat hodnoty jak kdyby si je BO* vytahnul ze session
    dynamicField.setIdCustomer(customer.getId());
    // idField and type must be numeric; otherwise Integer.parseInt throws out of process.
    dynamicField.setId(Integer.parseInt((String)params.get("idField")));
    dynamicField.setDefaultValue((String)params.get("defaultValue"));
    dynamicField.setName((String)params.get("name"));
    dynamicField.setType(Integer.parseInt((String)params.get("type")));

    // For type 3, a missing defaultValue parameter becomes off, so that type never keeps a null
    // default.
    if (dynamicField.getType()==3&&dynamicField.getDefaultValue()==null){
      dynamicField.setDefaultValue("off");
    }

    String limit1=(String)params.get("limit1");
    // An absent limit1 leaves the bean's earlier value in place, while a non-numeric one stores
    // -1. Example: limit1=abc gives -1, and limit1=10 gives 10.
    if (limit1!=null){
      try{
        dynamicField.setLimit1(Integer.parseInt(limit1));
      }
      catch (NumberFormatException ex){
        dynamicField.setLimit1(-1);
      }
    }

    String limit2=(String)params.get("limit2");
    // Same rule as limit1: absent keeps the bean's value, non-numeric stores -1.
    if (limit2!=null){
      try{
        dynamicField.setLimit2(Integer.parseInt(limit2));
      }
      catch (NumberFormatException ex){
        dynamicField.setLimit2(-1);
      }
    }

    Map conds=new HashMap();
    // IDCustomer
    conds.put(new Integer(234),String.valueOf(customer.getId()));
    // Label
    conds.put(new Integer(289),dynamicField.getName());

    // nacti vsechny dynamicka pole s danym IDCustomere a nazvem
    Collection names=builder.getHelpdeskDynamicFieldCollection(conds);
    // validate receives the fields of this customer that have the same name. It returns null when
    // the bean is acceptable, otherwise an error key that is put into the editor URL.
    String error=dynamicField.validate(names);

    if (error!=null){

      // The filled bean is handed back as the field attribute so the editor can redisplay the
      // entered values, and the session bean stays for the next attempt.
      request.setAttribute("field",dynamicField);
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/editDynamicField.jsp?action="+action+"&error="+error);
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }
      return;
    }
    // Loaded by the same idField. For an id above 0, the component must belong to the session
    // customer, otherwise the request goes to index.do without saving.
    HelpdeskDynamicField hdf=builder.getHelpdeskDynamicField(Integer.parseInt((String)params.get("idField")));
    if (dynamicField.getId()>0&&hdf.getIdCustomer()!=customer.getId()){
      RequestDispatcher rd=getServletContext().getRequestDispatcher("/index.do");
      try {
        rd.forward(request, response);
      } catch (IOException ex1) {
        throw new ServletException(ex1.getMessage());
      }

      return;
    }
    // ted se pokusim ulozit jednotlive polozky
    hdf.setFromBean(dynamicField);

    // Runs after setFromBean has copied the bean's values: labels first, then the field record,
    // then its options.
    hdf.saveLabels();
    hdf.store();
    hdf.saveOptions();

    // smazu bean ze session
    session.removeAttribute("dynamicField");

    // The URL is built before hdf.close(), so getComponentId is read while the component is still
    // open.
    RequestDispatcher rd=getServletContext().getRequestDispatcher("/editDynamicField.jsp?idField="+String.valueOf(hdf.getComponentId())+"&action=Edit&saved=1");
    hdf.close();
    try {
      rd.forward(request, response);
    } catch (IOException ex1) {
      throw new ServletException(ex1.getMessage());
    }
  }
}
