/*
 * Stores the workflow mapping of a dynamic field that is posted from an editor window. The request
 * must come from a logged-in user whose access list has a customer value above zero. For such a
 * request, the parameter names are sorted and read in order: first consecutive triples that begin
 * with a "DfOnWf_" key (source value, target value, workflow state), then pairs that begin with a
 * "WfOnDf_" key (target value, workflow state). The two beans built this way are set on the
 * session's "dynamicField" bean, and the request is forwarded to "/winclose2.jsp". Any other
 * request is forwarded to "/index.do".
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.DfOnWfBean;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.WfOnDfBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ixnorix.CEStringComparator;

public class WorkflowGovernedByDFStoredServlet extends HttpServlet {

	
	 /**
	  * GET and POST both go through process, so either method stores the mapping.
	  */
	 public void doGet (HttpServletRequest req,
					     HttpServletResponse res) throws ServletException {
	     process (req, res);
	 }
	
	public void doPost (HttpServletRequest req,
				     HttpServletResponse res) throws ServletException {
		process (req, res);
	}
	
	protected void process (HttpServletRequest req, HttpServletResponse res) throws ServletException {

		HttpSession session = req.getSession();
		User logged = (User)session.getAttribute("user");
		AccessList accessList = (AccessList)session.getAttribute("access");
		RequestDispatcher rd;
		res.setContentType("text/plain;charset=UTF-8");
		
		// ochrana proti zobrazeni bez prihlaseni a editaci cizich
		if (logged != null && (accessList.getCustomer() > 0)) { 
			Map params = Event.loadRequestParameters(req);
			DynamicFieldBean dynamicField = (DynamicFieldBean)session.getAttribute("dynamicField");    		
			List<String> keys = new ArrayList<String>(params.keySet());
			Collections.sort(keys, new CEStringComparator());
			int index = 0;
			DfOnWfBean dfOnWfBean = new DfOnWfBean();
			// Each pass consumes three consecutive sorted keys. Only the first key's prefix is
			// checked; the two keys after it are read as target value and workflow state in that
			// order, whatever their names.
			while (index < keys.size()) {
				String key=keys.get(index);
				String sourceDfValue = params.get(key).toString();
				// The value is read before the prefix test, so the first key without the prefix
				// stays at index and is where the WfOnDf_ loop starts.
				if(!key.startsWith("DfOnWf_")) break;
				index++;				
				String targetDfValue = params.get(keys.get(index)).toString();
				index++;
				// Integer.valueOf throws NumberFormatException if the state parameter is not a
				// decimal integer, and that exception ends the request.
				String targetWfState = params.get(keys.get(index)).toString();
				index++;
				dfOnWfBean.addItem(Integer.valueOf(targetWfState), sourceDfValue, targetDfValue);
			}			
			WfOnDfBean wfOnDfBean = new WfOnDfBean();
			// Each pass consumes two keys: a WfOnDf_ key, then the key after it as workflow state.
			// The first key without the prefix ends the scan, so any keys after it are not read.
			while (index < keys.size()) {
				String key=keys.get(index);
				String targetDfValue = params.get(key).toString();
				if(!key.startsWith("WfOnDf_")) break;
				index++;				
				String targetWfState = params.get(keys.get(index)).toString();
				index++;
				wfOnDfBean.addItem(targetDfValue,Integer.valueOf(targetWfState));
			}	
			// Both beans are created new for each request, so the session bean receives only the
			// posted mapping; nothing is merged with earlier values.
			dynamicField.setDfOnWfBean(dfOnWfBean);
			dynamicField.setWfOnDfBean(wfOnDfBean);
			// presmerovani na zaviraci stranku okna
			rd = getServletContext().getRequestDispatcher(
							 	"/winclose2.jsp");
			 // process declares only ServletException, so an IOException from forward is rethrown
			 // as a ServletException with its message.
			 try { rd.forward(req, res);}
				 catch (java.io.IOException ex1) {
					 throw new ServletException(ex1.getMessage());
				 }	

		} else {
			// redirect to main page
			rd = getServletContext().getRequestDispatcher(
					"/index.do");
			 try {
		    		rd.forward(req, res);
		    	} catch (java.io.IOException ex1) {
		    		throw new ServletException(ex1.getMessage());
		    	}
						
		}
		    	
	}
}
