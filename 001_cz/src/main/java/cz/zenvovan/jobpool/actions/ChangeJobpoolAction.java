package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class ChangeJobpoolAction
 * 
 * This action changes users preferrences to change his jobpool. If the jobpool id is not a number or user is not logged in, redirect <b>logout</b>
 * 
 */
public final class ChangeJobpoolAction extends Action {

	public ChangeJobpoolAction() {
		super();
	}
	
	/**
	 * Action does everything described above
	 * @param mapping
	 * @param form not used
	 * @param request
	 * @param response not used
	 * @return mapping.findForward("<b>success</b>"), or "<b>archiv</b>" when the archive is shown
	 */
	public ActionForward perform(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		// Return values are discarded.
		getLocale(request);
		getResources(); 

		String arch = request.getParameter("archiv");
		// The archive flag is stored in the session only when it parses as an int. Otherwise the
		// previous session value stays.
		if (arch!=null){
			Integer ig=null;
			try{
				ig = new Integer(Integer.parseInt(arch));
				request.getSession().setAttribute("archiv", ig);
			}catch(RuntimeException e) { }
		}

		String jid = request.getParameter("id");
		
		int id = 0;
		try{
			// A missing or non-numeric id goes to logout, but an archiv flag parsed above is
			// already stored.
			id = (Integer.valueOf(jid)).intValue();
			
		}catch (Exception e) {
			return mapping.findForward("logout");
		}
			
		HttpSession session = request.getSession();
		
		User logged = (User) session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");
		
		if (logged==null || al==null) {
			return mapping.findForward("logout");
		}

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		// The user is reloaded from the store by id rather than taken from the session. The fresh
		// copy is updated and replaces the session user.
		User u = us.getUser(logged.getId());
		
		u.setActiveJobpoolId(id);
		us.update(u);
		
		session.setAttribute("user", u);
		
		// langid 2 gives cs_CZ, 3 gives de_DE, anything else en_EN. It is stored under the Struts
		// locale key so following pages render in that language.
		Locale loc = new Locale("en", "EN");
		if (u.getLangid() == 2) {
			loc = new Locale("cs", "CZ");
		} else if (u.getLangid() == 3) {
			loc = new Locale("de", "DE");
		} else {
			loc = new Locale("en", "EN");
		}
		session.setAttribute(
				"org.apache.struts.action.LOCALE",
				loc);
		
		AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
		// The access list is reloaded so the session matches the newly active jobpool.
		al = als.getAccessList(logged.getId());
		session.setAttribute("access", al);
		
		// An archiv value of 0 forwards to success; any other value forwards to archiv.
		Integer archiv = (Integer) session.getAttribute("archiv");
		
		if (archiv.intValue() == 0) {
			return mapping.findForward("success");
		}else{
			return mapping.findForward("archiv");
		}
	}
}
