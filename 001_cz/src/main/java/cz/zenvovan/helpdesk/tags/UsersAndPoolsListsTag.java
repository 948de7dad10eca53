/*
 * Builds select-list data for the logged user and stores it in four page attributes.
 * Administrators and site administrators get pools and users split by status 1 and 2. Everyone
 * else gets the pools listed for them and the users of each pool in their access list. Users go
 * into sorted sets, and pools go into lists in the order they are returned.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.webapp.example.LabelValueBean;
import org.ixnorix.CEStringComparator;

/**
 * Prepares list of users and pools
 * This tag prepares the lists of active and not active jobpools and users available
 * to the logged user (according to the access list) and stores them in the page attributes
 * jobsactive, jobsnotactive, usersactive and usersnotactive.
*/
public class UsersAndPoolsListsTag extends TagSupport
{
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException
	{			
		HttpSession session = pageContext.getSession();			
		AccessList al = (AccessList)session.getAttribute("access");
		User logged = (User)session.getAttribute("user");
		// Without a logged user the tag returns before reading the access list, so none of the
		// four page attributes is set.
		if (logged == null) {
			return EVAL_PAGE;
		}
		ArrayList<LabelValueBean> jobsActive, jobsNotActive = null;
		Set<LabelValueBean> usersActive, usersNotActive;
		// The TreeSets order user entries with CEStringComparator and keep only one of any entries
		// it rates equal, for example the same user reached through two pools.
		usersActive = new TreeSet<LabelValueBean>(new CEStringComparator());
		usersNotActive = new TreeSet<LabelValueBean>(new CEStringComparator());
			
		Jobpools jb = TaskpoolLowLevelDomain.getInstance().getJobpools();
		Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
		
		if (al.isAdmin() || (!al.isAdmin() && al.getCustomer() > 0)) // Administrator or administration of a site
		{
			// The status filter is set on the Jobpools object before each list call, so each call
			// returns pools for the status set just before it.
			jb.setStatusFilter(1);
			List l = jb.list(logged.getCustomerId(), logged.getLangid(), false);
			Iterator i = l.iterator();
			jobsActive = new ArrayList<LabelValueBean>();
			while (i.hasNext())
			{
				Jobpool pom = (Jobpool)i.next(); 
				LabelValueBean lvb = new LabelValueBean(String.valueOf(pom.getId()), pom.getName());
				jobsActive.add(lvb);
			}
			l.clear();
			jb.setStatusFilter(2);
			l = jb.list(logged.getCustomerId(), logged.getLangid(), false);
			i = l.iterator();
			jobsNotActive = new ArrayList<LabelValueBean>();
			while (i.hasNext())
			{
				Jobpool pom = (Jobpool)i.next(); 
				LabelValueBean lvb = new LabelValueBean(String.valueOf(pom.getId()), pom.getName());
				jobsNotActive.add(lvb);
				
			}
			// Both user lists are filtered from a fresh users.list(0, ...) result, first with
			// status 1 and then with status 2.
			List<User> usersActiveList = users.getUserForFilter(
					1, users.list(0, logged.getId(), logged.getLangid()).getList());
			for (Object o : usersActiveList)
			{
				User user = (User)o;
				// User entries take the display text "first last (username)" as the first argument
				// and the id as the second, the opposite order to the pool entries above.
				LabelValueBean lvb = new LabelValueBean(user.getFirstname() 
						+ " " + user.getLastname() + " (" + user.getUsername() + ")", String.valueOf(user.getId()));
				usersActive.add(lvb);
			}
			List<User> usersNotActiveList = users.getUserForFilter(
					2, users.list(0, logged.getId(), logged.getLangid()).getList());
			for (Object o : usersNotActiveList)
			{
				User user = (User)o;
				LabelValueBean lvb = new LabelValueBean(user.getFirstname() 
						+ " " + user.getLastname() + " (" + user.getUsername() + ")", String.valueOf(user.getId()));
				usersNotActive.add(lvb);
			}
		}else{  // just employee	
			// Employees get only the pools from listForUser, and no inactive pools or inactive
			// users are collected for them.
			jobsActive = (ArrayList<LabelValueBean>)jb.listForUser(logged.getId());
			Set jobpools = al.getJobpools();
			Iterator ij = jobpools.iterator();
			while (ij.hasNext())
			{
				Integer i = (Integer)ij.next();
				// The users of every pool id in the access list are merged into usersActive.
				UsersListBean bean = users.list(i.intValue());
				List usersList = bean.getList();
				for (Object o : usersList)
				{
					User user = (User)o;
					LabelValueBean lvb = new LabelValueBean(user.getFirstname() 
						+ " " + user.getLastname() + " (" + user.getUsername() + ")", String.valueOf(user.getId()));
					usersActive.add(lvb);
				}					
			}
		}
		
		ServletRequest request = pageContext.getRequest();
		request.getParameter("action"); 

		// In the employee branch, jobsnotactive is stored as null and usersnotactive as an empty
		// set.
		pageContext.setAttribute("jobsactive", jobsActive);
		pageContext.setAttribute("jobsnotactive", jobsNotActive);
		pageContext.setAttribute("usersactive", usersActive);
		pageContext.setAttribute("usersnotactive", usersNotActive);
	
		return EVAL_PAGE;
	}
}
