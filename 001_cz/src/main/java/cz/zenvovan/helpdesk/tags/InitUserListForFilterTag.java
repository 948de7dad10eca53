/*
 * Builds, after the tag body, the page data for assigning users to one helpdesk filter: the
 * filter's name and type, its creator, and two sorted sets of per-user rows. The filter id comes
 * from the request parameter id_filtru. The candidate users come from Users.getUserForFilter, with
 * selector 1 for the active set and 2 for the closed set. Admins get the full user list; customers
 * get the list built from their own id. Each row lists that user's jobpools with a role letter,
 * and copies component id, access and visible from the user's stored filter entry when one exists,
 * else uses "0".
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.FilterBean;
import cz.zenvovan.helpdesk.beans.UserFilterBean;
import cz.zenvovan.helpdesk.beans.UserJobpoolBean;
import cz.zenvovan.helpdesk.beans.comparators.UserFilterComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Role;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.webapp.example.LabelValueBean;

/**
 * tag that create object for manualy assigning users to helpdesk filter 
 */
public class InitUserListForFilterTag extends TagSupport {

    /** 
     * builder for components
     */
    ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

	/**
	* constructor
	*/
	public InitUserListForFilterTag() {
	}
	
	/**
	 * Returns EVAL_BODY_INCLUDE and does nothing else, so the attributes set in doEndTag are
	 * visible only to page content after the closing tag, not to this tag's body.
	 */
	public int doStartTag() throws JspTagException {
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspTagException {
        // id_filtru must be present and numeric; otherwise Integer.parseInt at the filter lookup
        // throws NumberFormatException, which is not caught here.
        String id_filtru = pageContext.getRequest().getParameter("id_filtru");
        HttpSession session = pageContext.getSession();
        AccessLists acclist = TaskpoolLowLevelDomain.getInstance().getAccessLists();
        // Both sets order rows by UserFilterComparator; a TreeSet keeps only the first of any rows
        // the comparator rates equal.
        TreeSet userFilterListActive = new TreeSet(new UserFilterComparator());
        TreeSet userFilterListClosed = new TreeSet(new UserFilterComparator());
        // The session must hold both access and user; a null in either makes the calls below throw
        // NullPointerException.
        AccessList al = (AccessList)(session.getAttribute("access"));
        User logged = (User)(session.getAttribute("user"));
        Users us = TaskpoolLowLevelDomain.getInstance().getUsers();

        // A user with neither the admin flag nor a positive customer value keeps an empty listA,
        // so the active set stays empty.
        List listA = new ArrayList();
        if (al.isAdmin()) {
          listA = us.getUserForFilter(1, us.list(0, logged.getLangid()).getList());
        } else {
          if (al.getCustomer() > 0) {
            listA = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
          }
        }
        Jobpools jb = TaskpoolLowLevelDomain.getInstance().getJobpools();
        // hlf is closed right after its name, type and creator are copied, so the page gets the
        // detached FilterBean and an Integer creator.
        HelpdeskFilter hlf = builder.getHelpdeskFilter(Integer.parseInt(id_filtru));
        FilterBean fb = new FilterBean();
        fb.setName(hlf.getName());
        pageContext.setAttribute("creator", new Integer(hlf.getUser()));
        fb.setType(hlf.getType());
        pageContext.setAttribute("filter",fb);
        hlf.close();
        
        // userFilterMap maps a user id to the component id of that user's stored entry; if two
        // entries share a user, the later one in iteration order wins.
        Map userFilterMap = new HashMap();
        Map podminky = new HashMap();
        // The condition map carries id_filtru, as a string, under the Integer key 214; each
        // returned component id is opened only to read its user id.
        podminky.put(new Integer(214), id_filtru);
        Collection list = builder.getHelpdeskUserFilterCollection(podminky);
        Iterator filterIt = list.iterator();
        while (filterIt.hasNext()) {
           Integer compId = (Integer)filterIt.next();
           HelpdeskUserFilter hluf = builder.getHelpdeskUserFilter(compId.intValue());
           userFilterMap.put(new Integer(hluf.getUser_id()), compId);
           hluf.close();
        }

        // Example: a user with id 7 who is absent from userFilterMap gets componentId "0", access
        // "0" and visible "0"; if 7 maps to component 12, the row takes component 12's stored
        // access and visible values.
        Iterator listAIt = listA.iterator();
        while (listAIt.hasNext()) {
          Object o1 = listAIt.next();
          User u = (User) o1;
          ArrayList joblist = new ArrayList();
          // Each LabelValueBean's value is parsed to the int passed to getRoleForUser and also
          // kept as the pool id text; a non-numeric value aborts the tag with JspTagException.
          List jobs = jb.listForUser(u.getId());
          Iterator it = jobs.iterator();
          while (it.hasNext()) {
             LabelValueBean jp = (LabelValueBean)it.next();
             int role;
             String rolechar;
             try {
               role = acclist.getRoleForUser(u.getId(), Integer.parseInt(jp.getValue()));
               rolechar = cz.zenvovan.jobpool.beans.Role.roleToLetter(role);
             } catch (NumberFormatException ex) {
               throw new JspTagException(ex.getMessage());
             }
             UserJobpoolBean ujb = new UserJobpoolBean();
             ujb.setPoolName(jp.getLabel());
             ujb.setId(jp.getValue());
             ujb.setRole(rolechar);
             joblist.add(ujb);
          }
          Integer idUserFilter = (Integer)userFilterMap.get(new Integer(u.getId()));
          // No stored entry for this user, so the row is built with zero values and the current
          // id_filtru.
          if (idUserFilter == null) {
            UserFilterBean b = new UserFilterBean();
            b.setComponentId("0");
            b.setIdUser(String.valueOf(u.getId()));
            b.setUsername(u.getFirstname()+" "+u.getLastname()+" ("+u.getUsername()+")");
            b.setIdFilter(id_filtru);
            b.setAccess("0");
            b.setVisible("0");
            b.setJobsList(joblist); 
            userFilterListActive.add(b);
          } else {
            // The stored entry is opened once per matching user and closed after its values are
            // copied.
            HelpdeskUserFilter hluf = builder.getHelpdeskUserFilter(idUserFilter.intValue());
            UserFilterBean b = new UserFilterBean();
            b.setComponentId(String.valueOf(hluf.getComponentId()));
            b.setIdUser(String.valueOf(u.getId()));
            b.setUsername(u.getFirstname()+" "+u.getLastname()+" ("+u.getUsername()+")");
            b.setAccess(hluf.getAccess());
            b.setVisible(hluf.getVisible());
            b.setJobsList(joblist); 
            userFilterListActive.add(b);
            hluf.close();
          }
        }
        // listB repeats the same per-user build with selector 2 and fills userFilterListClosed;
        // the same userFilterMap supplies stored values, so a user present in both lists gets a
        // row in each set.
        List listB = new ArrayList();
        if (al.isAdmin()) {
          listB = us.getUserForFilter(2, us.list(0, logged.getLangid()).getList());
        } else {
          if (al.getCustomer() > 0) {
            listB = us.getUserForFilter(2, us.list(0, logged.getId(), logged.getLangid()).getList());
          }
        }
        Iterator listBIt = listB.iterator();
        while (listBIt.hasNext()) {
          Object o1 = listBIt.next();
          User u = (User) o1;
          ArrayList joblist = new ArrayList();
          List jobs = jb.listForUser(u.getId());
          Iterator it = jobs.iterator();
          while (it.hasNext()) {
             LabelValueBean jp = (LabelValueBean)it.next();
             int role;
             String rolechar;
             try {
               role = acclist.getRoleForUser(u.getId(), Integer.parseInt(jp.getValue()));
               rolechar = cz.zenvovan.jobpool.beans.Role.roleToLetter(role);
             } catch (NumberFormatException ex) {
               throw new JspTagException(ex.getMessage());
             }
             UserJobpoolBean ujb = new UserJobpoolBean();
             ujb.setPoolName(jp.getLabel());
             ujb.setId(jp.getValue());
             ujb.setRole(rolechar);
             joblist.add(ujb);
          }
          Integer idUserFilter = (Integer)userFilterMap.get(new Integer(u.getId()));
          if (idUserFilter == null) {
            UserFilterBean b = new UserFilterBean();
            b.setComponentId("0");
            b.setIdUser(String.valueOf(u.getId()));
            b.setUsername(u.getFirstname()+" "+u.getLastname()+" ("+u.getUsername()+")");
            b.setIdFilter(id_filtru);
            b.setAccess("0");
            b.setVisible("0");
            b.setJobsList(joblist); 
            userFilterListClosed.add(b);
          } else {
            HelpdeskUserFilter hluf = builder.getHelpdeskUserFilter(idUserFilter.intValue());
            UserFilterBean b = new UserFilterBean();
            b.setComponentId(String.valueOf(hluf.getComponentId()));
            b.setIdUser(String.valueOf(u.getId()));
            b.setUsername(u.getFirstname()+" "+u.getLastname()+" ("+u.getUsername()+")");
            b.setAccess(hluf.getAccess());
            b.setVisible(hluf.getVisible());
            b.setJobsList(joblist); 
            userFilterListClosed.add(b);
            hluf.close();
          }
        }

        // Both sets are page-scoped, so only content after this tag in the same page can read
        // them.
        pageContext.setAttribute("userFilterListActive", userFilterListActive);
        pageContext.setAttribute("userFilterListClosed", userFilterListClosed);
        return EVAL_PAGE;
    }

}
