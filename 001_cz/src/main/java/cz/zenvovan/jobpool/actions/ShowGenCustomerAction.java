/*
 * Builds a new Customer from the submitted CustomerForm for admins only. It gives the customer a
 * hash from Utils.generateHash and hands it to the view as "cust". Nothing is saved here.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.CustomerForm;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyUtils;

public final class ShowGenCustomerAction extends Action{

	public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
		throws IOException, ServletException {
	
			HttpSession session = request.getSession();
			User logged = (User)session.getAttribute("user");
			AccessList al = (AccessList)session.getAttribute("access");
			if (logged == null || al == null || ! al.isAdmin()) return mapping.findForward("winclose");
			
			Customer c = new Customer();
			CustomerForm custform = (CustomerForm)form;
			// With no form, a default Customer is still hashed and shown.
			if (custform != null)
	        {
	            try
	            {
	                PropertyUtils.copyProperties(c,custform);
	            } catch (InvocationTargetException e)
	            {
	                // Reflection errors are unwrapped to the exception thrown inside the property
	                // accessor. The wrapper itself is used if there is none.
	                Throwable t = e.getTargetException();
	                if (t == null)
	                    t = e;
	                throw new ServletException("UserForm.populate", t);
	            } catch (Throwable t)
	            {
	                throw new ServletException("UserForm.populate", t);
	            }
	        }
			// The hash is computed after the copy, so it reflects the form's values.
			String hash = Utils.generateHash(c);
			c.setHash(hash);
			request.setAttribute("cust",c);
			return mapping.findForward("success");
	}
}
