/*
 * Replaces the session's user with another user of the same customer. It carries over the active
 * jobpool, resets the Struts locale from the new user's language and reloads the access list. The
 * result is "success" or "archiv", following the "archiv" session value. Any failed check logs
 * out.
 */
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
 * Prepne na jineho uzivatele tehoz customeru
 *
 */
public final class SwitchIdentityAction extends Action
{
	public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		String ids = request.getParameter("id");
		int id = 0;
		if (ids == null) return mapping.findForward("logout");

		HttpSession session = request.getSession();
		User logged = (User)session.getAttribute("user");
		AccessList al = (AccessList)session.getAttribute("access");
		if (logged == null || al == null) return mapping.findForward("logout");
		// The previous user's active jobpool is read before the switch, so the new user keeps
		// working in the same pool.
		int jid = logged.getActiveJobpoolId();

		try {
			id = Integer.parseInt(ids);
		} catch (Exception e) 
		{
			return mapping.findForward("logout");
		}

		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		User u2 = us.getUser(id);
		// An unknown user or a user of another customer leads to logout.
		if (u2 != null && logged.getCustomerId() == u2.getCustomerId())
		{
			// Users with status 2 cannot be switched to.
			if (u2.getStatusid() == 2) return mapping.findForward("logout");
			session.setAttribute("user",u2);
			u2.setActiveJobpoolId(jid);

			Locale loc = new Locale("en","EN");
			// Language 2 gives cs_CZ, 3 gives de_DE, and anything else gives en_EN.
			if (u2.getLangid() == 2) loc = new Locale("cs","CZ");
			else if (u2.getLangid() == 3) loc = new Locale("de","DE"); 
			else loc = new Locale("en","EN"); 
			session.setAttribute("org.apache.struts.action.LOCALE",loc);

			AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
			// Rights are reloaded for the new user, so later checks use that user's access list
			// instead of the old one.
			al = als.getAccessList(u2.getId());
			session.setAttribute("access",al);

			Integer archiv = (Integer)session.getAttribute("archiv");
			if (archiv == null || archiv.intValue() == 0) return mapping.findForward("success");
			else return mapping.findForward("archiv");
		}else return mapping.findForward("logout");
	}
}
