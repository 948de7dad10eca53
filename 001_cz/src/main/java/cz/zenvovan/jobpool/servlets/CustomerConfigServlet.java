/*
 * Shows and updates a customer's LDAP settings. process builds a CustomerAction from the session's
 * user and access list, picks a handler from the action parameter and forwards to the JSP that
 * handler returns. Both handlers work on the customer whose id is stored in the access list. One
 * puts that Customer into the request for customerConfig.jsp. The other copies the LDAP fields
 * from the request onto the Customer and saves it.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.UnsupportedEncodingException;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class CustomerConfigServlet extends HttpServlet {
	private Logger log;
	private ComponentBuilder builder;
	
	/**
	 * Request parameter names that doUpdateConfig copies one to one onto Customer bean properties
	 * of the same name. A name added here needs a matching property before it can be saved.
	 */
	String[] lParams = {
		"ldapActive","ldapHostname","ldapLogin","ldapPassword","ldapBase","ldapSearch","ldapSearchUser","ldapUseDN",
		"ldapMapLogin", "ldapMapFirstname", "ldapMapLastname", "ldapMapPhone", "ldapMapEmail"
	};
	
	private static final long serialVersionUID = -3119273502802168398L;	
	
	public CustomerConfigServlet() {
		super();
		log = Logger.getLogger(CustomerConfigServlet.class);
		// The builder is created by class name through the helpdesk factory when the servlet is
		// constructed.
		builder = (ComponentBuilder)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.ComponentBuilder");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {  
		process(request, response);  
	}  
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) {  
		process(request, response);  
	}  
 	  
	
	protected void process(HttpServletRequest request, HttpServletResponse response) {
		try {
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String action = request.getParameter("action");
		String forward = null;
		CustomerAction ab = new CustomerAction(request, response);
		if (ab.accessGranted()) {
			// A missing action defaults to showing the configuration, so a plain request opens the
			// form.
			if (action == null) action = "ShowConfig";
			log.debug("action: " + action);
			if(action != null) {
				if("ShowConfig".equals(action)) {
					forward = ab.doShowConfig();
				} else if("UpdateConfig".equals(action)) {
					forward = ab.doUpdateConfig();
				}
			}
		}
		log.debug("forward: " + forward);
		// Reached both when access is denied and when the action is neither ShowConfig nor
		// UpdateConfig.
		if(forward == null) forward = "/index.do";		
		RequestDispatcher rd = getServletContext().getRequestDispatcher(forward);
		try {
			rd.forward(request, response);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	class CustomerAction {
		HttpServletRequest req;
		HttpServletResponse res;
		User logged;
		AccessList al;

		
		public CustomerAction() {
			super();
		}
		
		public CustomerAction(HttpServletRequest req, HttpServletResponse res) {
			this.req = req;
			this.res = res;
			HttpSession session = req.getSession();
			logged = (User) session.getAttribute("user");
			al = (AccessList) session.getAttribute("access");
		}
		
				
		/**
		 * Grants access only when the session holds both a user and an access list, and that list
		 * either marks an admin or names a customer id above zero.
		 */
		boolean accessGranted() {
			if (logged == null) {
				return false;
			}
			if (al == null) {
				return false;
			}
			if (al == null || al.isAdmin() || al.getCustomer() > 0)	return true;
			return false;
		}
		
		
		public String doShowConfig() {
			int customerID = this.al.getCustomer();
			Customer c =  null;
			Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
			c = cs.getCustomer(customerID, false);
			
			req.setAttribute("data", c);
			return "/customerConfig.jsp";
		}

		public String doUpdateConfig() {
			int customerID = this.al.getCustomer();
			Customer c =  null;
			Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
			c = cs.getCustomer(customerID, false);
			// BeanUtils converts each string to the property's type. A property that cannot be set
			// is logged and skipped, so the remaining fields are still applied and the customer is
			// still saved.
			for (int i=0; i<lParams.length; i++) {
				try {
					BeanUtils.setProperty(c, lParams[i], req.getParameter(lParams[i]));
				} catch (Exception e) {							
					log.error("Cannot set property " + lParams[i]);			
				}
			}			
			cs.saveCustomerConfigure(c);			
			return "/abWinClose.jsp";
		}
	}	
}
