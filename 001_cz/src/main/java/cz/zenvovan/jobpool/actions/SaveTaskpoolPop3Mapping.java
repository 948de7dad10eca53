/*
 * Handles a Struts form post that creates, updates or deletes mappings between task pool users and
 * email addresses, limited to the customer in the session's access list. The form is copied into a
 * TaskpoolPop3Mapping, and its id picks the branch: -1 maps every listed user to their own email,
 * 0 inserts one mapping, and any other id edits a stored one. Rejected requests forward to
 * "winclose", all others to "list".
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.beans.BeanUtils;

public class SaveTaskpoolPop3Mapping extends Action{

	private Logger log = Logger.getLogger(getClass());
	
	public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		User logged = (User)session.getAttribute("user");
		AccessList al = (AccessList)session.getAttribute("access");
		// Admins pass even when the customer id is zero or negative; everyone else needs a
		// positive customer id.
		if (logged == null || al == null || (! al.isAdmin() && al.getCustomer() <= 0)) return mapping.findForward("winclose");
		
		TaskpoolPop3Mapping pop3mapping = new TaskpoolPop3Mapping();
		BeanUtils.copyProperties(form,pop3mapping);
		// The customer always comes from the session, overriding whatever the form sent.
		pop3mapping.setCustomerId(al.getCustomer());
		switch (pop3mapping.getId())
		{
			case -1: {
				log.debug("AUTO MAPPING TP");
				Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
				List<User> usersList = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
				boolean duplicity = false;
				for(User user : usersList)
				{
					try{
						// A failed insert for one user is logged and skipped, so the loop still
						// tries the remaining users.
						TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(new TaskpoolPop3Mapping(user.getId(), user.getEmail(), user.getCustomerId()));
					}catch(Exception e)
					{
						log.error("Mapping failed - userID #"+user.getId()+", email: "+user.getEmail()+"\n"+e);
						duplicity = true;
					}
				}
				// The flag stays in the session so a later page can report the failed mappings.
				if(duplicity)
					request.getSession().setAttribute("TaskpoolPop3MappingDuplicity", true);
				}break;
			case 0: 
				log.debug("MAPPING TP "+pop3mapping.getUserId()+"-"+pop3mapping.getEmail());
				// Unlike the bulk branch, an insert failure here is not caught.
				TaskpoolLowLevelDomain.getInstance().getPop3mappings().insertTaskpoolMapping(pop3mapping);

				break;
			default: 
				TaskpoolPop3Mapping stored = TaskpoolLowLevelDomain.getInstance().getPop3mappings().getTaskpoolPop3Mapping(pop3mapping.getId());
				// The stored row must exist and belong to the same customer; otherwise the window
				// closes with nothing changed.
				if (stored == null || stored.getCustomerId() != al.getCustomer()) return mapping.findForward("winclose");
				// A null user id on an existing id means delete.
				if (pop3mapping.getUserId() == null)
				{
					log.debug("DELETE MAPPING TP #"+pop3mapping.getId());
					TaskpoolLowLevelDomain.getInstance().getPop3mappings().deleteTaskpoolMapping(pop3mapping.getId());
				}else
				{
					log.debug("UPDATE MAPPING TP #"+pop3mapping.getUserId()+"-"+pop3mapping.getEmail()+"-"+pop3mapping.getId());
					TaskpoolLowLevelDomain.getInstance().getPop3mappings().updateTaskpoolMapping(pop3mapping);
				}
		}
		return mapping.findForward("list");
	}
}
