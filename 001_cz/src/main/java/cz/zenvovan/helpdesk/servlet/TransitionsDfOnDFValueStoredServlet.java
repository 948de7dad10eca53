/*
 * Stores the on/off switch and the value-to-value transitions of the dynamic field kept in the
 * session, for GET and POST alike. The user must be logged in and the access list must name a
 * customer above 0. Every request parameter other than active is read as a transition key whose
 * two bracketed parts form one transition. The new bean replaces the field's transitions, and
 * winclose2.jsp is shown.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionsBean;
import cz.zenvovan.jobpool.beans.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet pro ukládání Přechodů pro Dynamickou položku.
 */
public class TransitionsDfOnDFValueStoredServlet extends HttpServlet{

	/**
	 * Metoda pro zpracování POST metody requestu.
	 *
	 * @param httpServletRequest
	 * @param httpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws ServletException, IOException {
		process(httpServletRequest, httpServletResponse);
	}

	/**
	 * Metoda pro zpracování GET metody requestu.
	 *
	 * @param httpServletRequest
	 * @param httpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws ServletException, IOException {
		process(httpServletRequest, httpServletResponse);
	}

	/**
	 * Metoda pro zpracování požadavku.
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession();
		AccessList accessList = (AccessList) session.getAttribute("access");
		User logged = (User) session.getAttribute("user");
		response.setContentType("text/plain;charset=UTF-8");

		if (logged == null || (logged != null && accessList.getCustomer() <= 0)) {
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
			try{
				rd.forward(request, response);
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
			return;
		}

		Map params = Event.loadRequestParameters(request);
		DynamicFieldBean dynamicField = (DynamicFieldBean) session.getAttribute("dynamicField");

		// remove both reads active and drops it from the map, so the loop below sees only
		// transition keys. active must be present, and only the value 1 turns transitions on.
		dynamicField.setActiveTransitions(params.remove("active").equals("1"));

		List<String> keys = new ArrayList<String>(params.keySet());
		DfOnDfTransitionsBean dfOnDfTransitionsBean = new DfOnDfTransitionsBean();

		for (String key : keys) {
			// For example, key transition[3][7] becomes [3][7] after the prefix is dropped, then "
			// 3  7 " once the brackets become spaces, then 3  7 after trimming. Splitting on the
			// two spaces gives 3 and 7. Keys must have exactly this shape to yield two parts.
			String[] temp = key.replaceFirst("transition", "").replaceAll("\\[|\\]", " ").trim().split("  ");
			dfOnDfTransitionsBean.addTransition(temp[0], temp[1]);
		}

		// A fresh bean is set each time, so transitions not sent in this request are dropped from
		// the field.
		dynamicField.setDfOnDfTransitionsBean(dfOnDfTransitionsBean);

		RequestDispatcher rd = getServletContext().getRequestDispatcher("/winclose2.jsp");
		try {
			rd.forward(request, response);
			return;
		} catch (IOException ex1) {
			throw new ServletException(ex1.getMessage());
		}
	}
}
