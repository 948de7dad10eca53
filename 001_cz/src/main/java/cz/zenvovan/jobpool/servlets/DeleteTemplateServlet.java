/*
 * Deletes the template named by the id parameter, for a logged-in user whose access list names a
 * customer. On success the response redirects to winclose.jsp. Otherwise a short plain-text
 * message is written.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteTemplateServlet extends HttpServlet {
	static Logger log = Logger.getLogger(ExportTaskServlet.class);
	
	public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {  
		process(httpServletRequest, httpServletResponse);  
	}
  
	public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {  
		process(httpServletRequest, httpServletResponse);
	}  
  	
	protected void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		
		String templateId = httpServletRequest.getParameter("id");		
		User logged = (User)httpServletRequest.getSession().getAttribute("user");
		AccessList al = (AccessList)httpServletRequest.getSession().getAttribute("access");
		
		// check access rights
		if (logged == null || al == null || al.getCustomer() == 0) {
			// Returns with an empty response when there is no user, no access list, or a customer
			// id of zero.
			return;
		}
		
		// The template id is paired with the logged user's own customer id, not the access list's.
		// A missing or non-numeric id makes parseInt throw a NumberFormatException.
		boolean deleted = TaskpoolLowLevelDomain.getInstance().getTemplates().deleteTemplate(Integer.parseInt(templateId), logged.getCustomerId());
		
		try {
			if(deleted)
				httpServletResponse.sendRedirect("winclose.jsp");
			else{
				String msg = "Template was not deleted";
				httpServletResponse.getWriter().print(msg);
				
			}
		} catch (IOException e) {
			log.error(e,e);
		}		
		
	}  
}
