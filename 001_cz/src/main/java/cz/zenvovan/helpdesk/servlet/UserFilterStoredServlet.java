/*
 * Stores an administrator's choice of which users may use or see a helpdesk filter, and lets a
 * user show or hide his own filters. GET and POST both go to process, which needs a logged user
 * and an action. "access" walks indexed form rows and saves each through ulozUserFilter, and
 * "visible" toggles one user-filter row. isListedUser limits every change to users the session
 * AccessList may manage.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet pro uložení editovaného filtru pro uživatele.
 */
public class UserFilterStoredServlet extends HttpServlet {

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

		String action = request.getParameter("action");

		// Without a logged user the request goes to /index.do.
		if (logged == null){
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
			try{
				rd.forward(request, response);
				return;
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
		}

		// A missing action closes the window via /winclose.jsp; an action other than "access" or
		// "visible" neither forwards nor writes anything.
		if (action == null){
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/winclose.jsp");
			try{
				rd.forward(request, response);
				return;
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
		}

		if (action.equals("access")) {//ulozeni seznamu uzivatelu u filtru
			Map params = Event.loadRequestParameters(request);

			response.setContentType("text/plain;charset=UTF-8");

			// Without idFilter hf stays null, and the check below closes the window.
			String idFilterS = (String) params.get("idFilter");
			HelpdeskFilter hf = null;
			if (idFilterS != null) {
				hf = builder.getHelpdeskFilter(Integer.parseInt(idFilterS));
			}
			AccessList al = (AccessList) session.getAttribute("access");
			if ((hf==null) || (!hf.isInitialized()) || !isListedUser(al, hf.getUser())){//test existence filtru; its owner must be a user the administrator lists
				if (hf != null) {
					hf.close();
				}
				RequestDispatcher rd = getServletContext().getRequestDispatcher("/winclose.jsp");
				try{
					rd.forward(request, response);
				}catch(IOException ex1){
					throw new ServletException(ex1.getMessage());
				}
				return;
			}
			// Only the filter id is needed below, so the filter is closed before the rows are
			// saved.
			int idFilter = hf.getComponentId();
			hf.close();

			// Rows arrive as idUserFilterActive0, idUserActive0, accessActive0, visibleActive0,
			// then index 1 and so on; the loop stops at the first index without
			// idUserFilterActive, so a gap ends the reading.
			int index = 0;
			String idUserFilter = (String)params.get("idUserFilterActive"+String.valueOf(index));
			String idUser;
			String access;
			String visible;
			while (idUserFilter != null){
				idUser = (String)params.get("idUserActive"+String.valueOf(index));
				access = (String)params.get("accessActive"+String.valueOf(index));
				visible = (String)params.get("visibleActive"+String.valueOf(index));

				ulozUserFilter(al, idUserFilter, idFilter, idUser, access, visible);

				index++;
				idUserFilter = (String)params.get("idUserFilterActive"+String.valueOf(index));
			}

			// The same scheme with the NotActive suffix, counted again from 0.
			index = 0;
			idUserFilter = (String)params.get("idUserFilterNotActive"+String.valueOf(index));
			while (idUserFilter != null){
				idUser = (String)params.get("idUserNotActive"+String.valueOf(index));
				access = (String)params.get("accessNotActive"+String.valueOf(index));
				visible = (String)params.get("visibleNotActive"+String.valueOf(index));

				ulozUserFilter(al, idUserFilter, idFilter, idUser, access, visible);

				index++;
				idUserFilter = (String)params.get("idUserFilterNotActive"+String.valueOf(index));
			}


			RequestDispatcher rd = getServletContext().getRequestDispatcher("/listUserForFilter.jsp?&id_filtru="+idFilter);
			try {
				rd.forward(request, response);
			} catch (IOException ex1) {
				throw new ServletException(ex1.getMessage());
			}
		}else if (action.equals("visible")){//zmena viditelnosti filtru
			String idS = (request.getParameter("id"));
			if (idS == null){
				RequestDispatcher rd = getServletContext().getRequestDispatcher("/listUserFilters.jsp");
				try{
					rd.forward(request, response);
				}catch(IOException ex1){
					throw new ServletException(ex1.getMessage());
				}
				return;
			}

			// A non-numeric id throws NumberFormatException.
			int id = Integer.parseInt(idS);

			HelpdeskUserFilter hulf = builder.getHelpdeskUserFilter(id);
			if (hulf.isInitialized() && String.valueOf(logged.getId()).equals(hulf.getUser_id()) && "1".equals(hulf.getAccess())){// only the user's own filter of his list
				String data = request.getParameter("data");
				// The value "1" hides the filter; any other value makes it visible.
				if (data.equals("1")){
					hulf.setVisible("0");
				}else{
					hulf.setVisible("1");
					hulf.setAccess("1");
				}

				hulf.store();
			}
			// Closed whether or not it was stored.
			hulf.close();

			RequestDispatcher rd = getServletContext().getRequestDispatcher("/listUserFilters.jsp");
			try{
				rd.forward(request, response);
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
		}
	}//process

	private void ulozUserFilter(AccessList al, String idUserFilter, int idFilter, String idUser, String access, String visible){
		// Users the access list does not cover are skipped silently; idUser must be numeric or
		// parsing throws.
		if (!isListedUser(al, Integer.parseInt(idUser))){
			return;
		}
		int idUF = Integer.parseInt(idUserFilter);
		// Id 0 means no row exists yet, and one is created only when the access checkbox was sent.
		// For example, access present and visible absent stores access "1" and visible "0".
		if (idUF == 0){
			if (access != null){
				HelpdeskUserFilter hulf = builder.getHelpdeskUserFilter();
				hulf.setFilter_id(idFilter);
				hulf.setUser_id(idUser);
				hulf.setVisible(visible == null ? "0" : "1");
				hulf.setAccess("1");

				hulf.store();
				hulf.close();
			}
		}else{
			HelpdeskUserFilter hulf = builder.getHelpdeskUserFilter(idUF);
			if ((hulf.getFilter_id() != idFilter) || (!idUser.equals(hulf.getUser_id()))){// a row of another filter or user
				hulf.close();
				return;
			}
			// An existing row takes access and visible from whether those parameters were sent, so
			// an unchecked access stores "0" rather than deleting the row.
			hulf.setFilter_id(idFilter);
			hulf.setUser_id(idUser);
			hulf.setVisible(visible == null ? "0" : "1");
			hulf.setAccess(access == null ? "0" : "1");

			hulf.store();
			hulf.close();
		}

	}

	/**
	 * Whether the user is one the logged administrator lists (initUserListForFilter, initFiltersList):
	 * any for the administrator, his customer's users for a customer's administrator.
	 */
	private boolean isListedUser(AccessList al, int idUser){
		User u = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(idUser);
		// A non-admin list with a customer of 0 or less accepts nobody, while an admin list
		// accepts even an id with no user.
		return al.isAdmin() || ((al.getCustomer() > 0) && (u != null) && (u.getCustomerId() == al.getCustomer()));
	}
}
