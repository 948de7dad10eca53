/*
 * Handles the form that edits one option of the dynamic helpdesk field kept in the session. The
 * request passes an owner check and an action check. It then builds an OptionDynamicFieldBean from
 * the request parameters, with one label per language taken from the language list. The bean
 * validates itself against the field's current options. An error sends the form back to the edit
 * page with the error and the action; otherwise the bean is added to the session field's option
 * set and the page is shown with saved=1.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.webapp.example.LabelValueBean;

/**
 * Servlet pro ukládání formuláře pro změnu volby dynamické položky jobu HD.
 */
public class OptionDynamicFieldStoredServlet extends HttpServlet {

	/**
	 * Továrna na komponenty Helpdesku.
	 */
	ComponentBuilder builder = HelpdeskFactory.newInstance()
			.getComponentBuilder();

	public void doGet(HttpServletRequest req, HttpServletResponse res) 
	throws ServletException{
		process (req, res);
	}//doGet

	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException{
		process (req, res);
	}//doPost

	protected void process (HttpServletRequest request, HttpServletResponse response)
	throws ServletException{
		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		Customer customer = (Customer) session.getAttribute("customer");

		// A request without a logged user, or whose logged user is not the session customer's
		// user, goes to the entry page. The return stops the rest from running after the forward.
		if (logged == null || (logged != null && customer.getUser().getId() != logged.getId())) {
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
			try{
				rd.forward(request, response);
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
			return;
		}

		// Parameters are collected into a map and looked up by name below, with values cast to
		// String.
		Map params = Event.loadRequestParameters(request);

		response.setContentType("text/plain;charset=UTF-8");

		String action = (String)params.get("action");
		if (action == null){//kontrola existence parametru action
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/winclose.jsp");
			try{
				rd.forward(request, response);
				return;
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
		}

		Langs langs = TaskpoolLowLevelDomain.getInstance().getLangs();
		List langsList = langs.list();
		Iterator i = langsList.iterator();

		DynamicFieldBean dynamicField = (DynamicFieldBean) session.getAttribute("dynamicField");

		OptionDynamicFieldBean odfb = new OptionDynamicFieldBean();
		// A language adds a label only when the form sent a field named label plus the language
		// value. For example, value 2 reads parameter label2 and gives a LabelBean with idLang 2.
		// Languages without such a field are left out.
		while(i.hasNext()){
			LabelValueBean lbv = (LabelValueBean)i.next();
			if (params.containsKey("label"+lbv.getValue())){
				LabelBean lb = new LabelBean();
				lb.setIdLang(Integer.parseInt(lbv.getValue()));
				lb.setValue((String)params.get("label"+lbv.getValue()));

				odfb.addLabel(lb);
			}
		}
		odfb.setExtendedLabel((String)params.get("extendedLabel"));
		// idOptionField here and oldSort below are parsed without a guard, so both must be present
		// and numeric.
		odfb.setId(Integer.parseInt((String)params.get("idOptionField")));
		odfb.setOptionIdent((String)params.get("optionIdent"));

		String active = (String) params.get("active");
		// The value on sets active true and any other value sets it false. A missing parameter
		// leaves the bean's default.
		if (active != null) 
			odfb.setActive(active.equals("on"));

		String sort = (String) params.get("sort");
		// A non-numeric sort falls back to 0, so sort=abc gives 0; a missing sort leaves the
		// default.
		if (sort != null)
			try{
				odfb.setSort(Integer.parseInt(sort));
			}catch(NumberFormatException ex){
				odfb.setSort(0);
			}

		int oldSort = Integer.parseInt((String)params.get("oldSort"));

		// Validation gets the existing options, the old sort position and the action, so it can
		// judge the new option against its siblings. The bean and oldSort are stored as request
		// attributes so the edit page can redisplay them after both outcomes.
		String error = odfb.validate(dynamicField.getOptions(), oldSort, action);
		request.setAttribute("optionField", odfb);
		request.setAttribute("oldSort", oldSort);

		if (error != null) {
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/editOptionDynamicField.jsp?error="+error+"&action="+action);
			try {
				rd.forward(request, response);
				return;
			} catch (IOException ex1) {
				throw new ServletException(ex1.getMessage());
			}
		} 
		Set options = dynamicField.getOptions();
		// The option set belongs to the session field and can be reached by other requests of the
		// same session, so the add is made while holding its monitor.
		synchronized(options){
			options.add(odfb);
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher("/editOptionDynamicField.jsp?saved=1");
		try {
			rd.forward(request, response);
			return;
		} catch (IOException ex1) {
			throw new ServletException(ex1.getMessage());
		}
	}//process
}
