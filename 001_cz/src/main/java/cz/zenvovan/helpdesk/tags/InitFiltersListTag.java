/*
 * Builds four sorted sets of helpdesk filters for display, grouped by filter type and, for system
 * filters, by whether their pool is active. The logged user's access list decides whose filters
 * are fetched: an admin gets all users, a user with a customer gets the list queried with their
 * own id, and anyone else gets an empty id set. Each matching filter is loaded, turned into a
 * FilterBean, added to one set and closed again, and then the sets are put in page scope.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.FilterBean;
import cz.zenvovan.helpdesk.beans.comparators.FilterComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class InitFiltersListTag extends TagSupport {
    
    ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
	
	public InitFiltersListTag() {
		super();
	}

	public int doStartTag() throws JspTagException {
		return EVAL_BODY_INCLUDE;
	}


	public int doEndTag() throws JspTagException {
		HttpSession session = pageContext.getSession();
		
		Customer customer = (Customer)session.getAttribute("customer");
		User logged = (User)session.getAttribute("user");
		AccessList al = (AccessList)session.getAttribute("access");
		Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
		Jobpools jp = TaskpoolLowLevelDomain.getInstance().getJobpools();
		
		// Each TreeSet orders by FilterComparator and keeps only one of any beans that the
		// comparator reports as equal.
		TreeSet systemFilterListActive = new TreeSet(new FilterComparator());
		TreeSet systemFilterListNotActive = new TreeSet(new FilterComparator());
			
		TreeSet adminFilterList = new TreeSet(new FilterComparator());
		TreeSet userFilterList = new TreeSet(new FilterComparator());
		
		UsersListBean usersListBean = new UsersListBean();
		// Admins list users with 0 as the first argument, and a user whose customer is above 0
		// lists with their own id as well; otherwise the empty UsersListBean created above is
		// used.
		if (al.isAdmin()) {
			usersListBean = users.list(0,logged.getLangid());
		}
		else if (al.getCustomer() > 0) {
			usersListBean = users.list(0, logged.getId(), logged.getLangid());
		}
		Set usersId = new HashSet();
		List usersList = usersListBean.getList();
		// The loop holds the list's monitor, so code that synchronizes on the same list cannot
		// change it during iteration.
		synchronized(usersList) {
			for(Iterator i = usersList.iterator();i.hasNext();) {
				User u = (User)i.next();
				// Ids are stored as strings, which is the form the condition map carries.
				usersId.add(String.valueOf(u.getId()));
			}
		}
		// An IdentityHashMap compares keys by reference, so a lookup with a separately created
		// Integer of value 212 would not find this entry; only iteration over the entries reaches
		// it.
		Map podminky = new IdentityHashMap();
		podminky.put(new Integer(212), usersId);
		
		
		Collection list = builder.getHelpdeskFilterCollection(podminky);
		
		
		for(Iterator i = list.iterator(); i.hasNext();) {
            
            Integer id = (Integer)i.next();
            HelpdeskFilter hlf = builder.getHelpdeskFilter(id.intValue());
            
            hlf.getUser();
            FilterBean fb = new FilterBean();
            fb.setIdFilter(hlf.getComponentId());
            fb.setName(hlf.getName());
            fb.setCreator(String.valueOf(hlf.getUser()));
            // Type 0 is split by the status of its pool: status 1 goes to the active set and every
            // other status to the inactive one. Types other than 0, 1 and 2 are not added to any
            // set.
            if (hlf.getType() == 0) {
                Jobpool j = jp.getSmallJobpool(hlf.getPoolId(), false);
                if (j.getStatusId() == 1)
                    systemFilterListActive.add(fb);
                else 
                    systemFilterListNotActive.add(fb);
            }
            else if (hlf.getType() == 1) {
                adminFilterList.add(fb);
            }
            else if (hlf.getType() == 2) {
                userFilterList.add(fb);
            }
            // Each loaded filter is closed after its values are copied into the bean.
            hlf.close();
        }
		
		
		pageContext.setAttribute("systemFilterListActive", systemFilterListActive);
		pageContext.setAttribute("systemFilterListNotActive", systemFilterListNotActive);
		pageContext.setAttribute("adminFilterList", adminFilterList);
		pageContext.setAttribute("userFilterList", userFilterList);
	
	
		return EVAL_PAGE;
	}
}
