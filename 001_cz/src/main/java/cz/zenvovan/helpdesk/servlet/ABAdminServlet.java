/*
 * Serves the address-book administration pages. Each request picks a handler from the "action"
 * parameter and runs it on a new ABAction, which holds the session's logged user and access list.
 * The handler returns a JSP path, or null, and the request is forwarded there. The handlers read
 * and write three kinds of record through the shared ComponentBuilder: category types with their
 * objects, role access records keyed by pool and role, and user access records keyed by user.
 * Every update handler ends by calling the matching show handler, so the page is refilled with the
 * stored state.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.AddressBookAccessRoleBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AddressBookAccessRole;
import cz.zenvovan.helpdesk.middle.AddressBookAccessUser;
import cz.zenvovan.helpdesk.middle.CategoryObject;
import cz.zenvovan.helpdesk.middle.CategoryType;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ABAdminServlet extends HttpServlet {
	
	/**
	 * Logs the chosen action, the forward target and each key saved for a new access record.
	 */
	private Logger log = Logger.getLogger(ABAdminServlet.class);
	
	private static final long serialVersionUID = -3119273502802168398L;

	/**
	 * GET and POST are handled the same way, so a form may use either method.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response) {
        process(request,response);
    }

    public void doPost(HttpServletRequest request,HttpServletResponse response) {
        process(request,response);
    }
    
    /**
     * Built once per servlet instance through the factory by class name, then shared by every
     * request's ABAction through the inner-class reference.
     */
    private ComponentBuilder builder = (ComponentBuilder)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.ComponentBuilder");
    
    
    protected void process(HttpServletRequest request,HttpServletResponse response) {
    	try {
			// This must run before the first getParameter call, because the servlet container
			// fixes the parameter encoding once parameters have been read.
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	String action = request.getParameter("action");
    	String forward = null;
    	// A fresh ABAction is made for each request, so no request state is kept between requests.
    	ABAction ab = new ABAction(request, response);
    	
    	if (ab.accessGranted()) {
    		// A missing action falls back to the category list. An unknown action leaves forward
    		// null.
    		if (action == null) action = "ShowCategory";
    		log.debug("action: "+action);
        	if (action != null) {
        		if ("ShowCategory".equals(action)) {
        			forward = ab.doShowCategory();
        		} else if ("UpdateCategory".equals(action)) {
        			forward = ab.doUpdateCategory();
        		} else if ("CreateCategory".equals(action)) {
        			forward = ab.doCreateCategory();
        		} else if ("DeleteCategory".equals(action)) {
        			forward = ab.doDeleteCategory();
        		} else if ("ShowRole".equals(action)) {
        			forward = ab.doShowRole();
        		} else if ("UpdateRole".equals(action)) {
        			forward = ab.doUpdateRole();
        		} else if ("ShowUser".equals(action)) {
        			forward = ab.doShowUser();
        		} else if ("UpdateUser".equals(action)) {
        			forward = ab.doUpdateUser();
        		}
        	}
    	}
    	
		log.debug("forward: "+forward);
		    	
    	// A null forward comes from denied access, an unknown action or a handler that caught an
    	// exception, and it sends the user to /index.do.
    	if (forward == null) forward = "/index.do";
    	
    	RequestDispatcher rd = getServletContext().getRequestDispatcher(forward);
        try {
             // A failed forward is only printed, so the response may be left empty.
             rd.forward(request,response);
        } catch(Exception ex1){
        	ex1.printStackTrace();
        }

    }
    
    /**
     * Holds the objects of one request. Each do method fills request attributes and returns the
     * JSP to forward to, or null after an exception.
     */
    class ABAction {
    	HttpServletRequest req;
    	HttpServletResponse res;
    	User logged;
    	AccessList al;
    	
    	/**
    	 * Leaves every field null, so accessGranted returns false on an instance made this way.
    	 */
    	public ABAction() {
    	}
    	
    	public ABAction(HttpServletRequest req, HttpServletResponse res) {
    		this.req = req;
    		this.res = res;
    		HttpSession session = req.getSession();
    		// Both session attributes are null when nobody has logged in, and accessGranted
    		// rejects that case.
    		logged = (User)session.getAttribute("user");
        	al = (AccessList)session.getAttribute("access");
    	}
    	
    	/**
    	 * Passes admins, and non-admins whose access list has a customer id above zero. Example: a
    	 * non-admin with customer 0 is refused, and so is one with customer -1.
    	 */
    	boolean accessGranted() {
    		if (logged == null || al == null) return false;
    		if (al != null) {
    			if (!al.isAdmin() && al.getCustomer() <= 0) return false;
    		}
    		return true;
    	}
    	
    	/**
    	 * Vrati seznam kategorii objektu
    	 */
    	public String doShowCategory() {
    		// The customer comes from the access list, while the delete and update ownership
    		// checks compare against the user's own customer id.
    		int customerID = al.getCustomer();
    		
    		Map conds = new HashMap();
    		// Condition key 289 is given the customer id as a string, and the builder returns the
    		// ids of the matching category types as Integers.
    		conds.put(new Integer(289), String.valueOf(customerID));
    		
    		Collection c = builder.getCategoryTypeCollection(conds);
    		Vector v = new Vector();
    		Iterator it = c.iterator();
    		while (it.hasNext()) {
    			// Each id is loaded, turned into a bean and closed at once, so only beans reach
    			// the JSP.
    			int id = ((Integer)it.next()).intValue();
    			CategoryType ct = builder.getCategoryType(id);
    			v.add(ct.getAsBean());
    			ct.close();
    		}
    		// Sorts by the beans' natural ordering, so the bean class has to be Comparable.
    		Collections.sort(v);
    		req.setAttribute("data", v);
    		return "/abCategory.jsp";
    	}
    	
    	/**
    	 * Smaze objekty kategorie a kategorii samotnou, pokud patri zakaznikovi prihlaseneho uzivatele
    	 */
    	public String doDeleteCategory() {
    		// A missing or non-numeric id throws NumberFormatException into the empty catch, and
    		// the list is simply shown again.
    		String ctId = req.getParameter("id");
    		int cId = -1;
    		try {
    			cId = Integer.parseInt(ctId);
    			
    			CategoryType ct = builder.getCategoryType(cId);
    			// A category whose customer differs from the logged user's is closed without any
    			// change.
    			if (ct.getCustomerId() == logged.getCustomerId()) {
    				// nejprve smaze vsechny objekty dane kategorie
    				HashMap conds = new HashMap();
    				// Condition key 248 takes the raw id string. The category's objects are
    				// removed one by one before the category itself.
    				conds.put(new Integer(248), ctId);
    				Collection c = builder.getCategoryObjectCollection(conds);
    				Iterator it = c.iterator();
    				while (it.hasNext()) {
    					int id = ((Integer)it.next()).intValue();
    					CategoryObject co = builder.getCategoryObject(id); 
    					co.remove();
    					co.close();
    				}
    				
    				ct.remove();
    				ct.close();
    			} else {
    				ct.close();
    			}
    		} catch (Exception e) {
    		}
    		// The category list is shown again whether or not anything was deleted.
    		return doShowCategory();
    	}
    	
    	/**
    	 * Aktualizuje nazev kategorie
    	 */
    	public String doUpdateCategory() {
    		String ctId = req.getParameter("id");
    		String name = req.getParameter("name");
			// A null or empty name changes nothing and sets the error key name.missing for the
			// page.
			if (name != null && name.length() > 0) {
				int cId = -1;
				try {
	    			cId = Integer.parseInt(ctId);
	    			CategoryType ct = builder.getCategoryType(cId);
	    			// Same ownership check as delete. A category owned by someone else is released
	    			// unchanged.
	    			if (ct.getCustomerId() == logged.getCustomerId()) {
	    				ct.setName(name);
	    				ct.storeAndClose();
	    			} else {
	    				ct.close();
	    			}
				} catch (Exception e) {
				}
			} else {
				req.setAttribute("error", "name.missing");
			}
    		return doShowCategory();
    	}
    	
    	/**
    	 * Vytvori novou kategorii pro daneho zakaznika
    	 */
    	public String doCreateCategory() {
    		// The new category belongs to the access list's customer.
    		int customerId = al.getCustomer();
    		String name = req.getParameter("name");
			if (name != null && name.length() > 0) {
				// The no-argument form gives a new, unsaved category, which storeAndClose then
				// persists.
				CategoryType ct = builder.getCategoryType();
				ct.setCustomerId(customerId);
				ct.setName(name);
				ct.storeAndClose();
			} else {
				req.setAttribute("error", "name.missing");
			}
    		return doShowCategory();
    	}
    	
    	/**
    	 * Gathers the customer's pools under status filters 1 and 2, then loads the role access
    	 * records of all those pools into one map.
    	 */
    	public String doShowRole() {
    		try {
    			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        		jps.setStatusFilter(1);
        		
        		Set s = new HashSet();
        		List l = jps.list(al.getCustomer(), logged.getLangid(), false, false);
        		for (int i = 0; i<l.size(); i++) {
        			Jobpool jp = (Jobpool)l.get(i);
        			// s collects the pool ids of both lists, so the role query covers pools from
        			// either filter.
        			s.add(new Integer(jp.getId()));
        		}

        		Jobpools jps2 = TaskpoolLowLevelDomain.getInstance().getJobpools();
        		jps2.setStatusFilter(2);
        		
        		List l2 = jps2.list(al.getCustomer(), logged.getLangid(), false, false);
        		for (int i = 0; i<l2.size(); i++) {
        			Jobpool jp = (Jobpool)l2.get(i);
        			s.add(new Integer(jp.getId()));
        		}
        		

        		// The two pool lists are passed to the page separately, while the role records are
        		// merged.
        		req.setAttribute("jobpools_active", l);
            	req.setAttribute("jobpools_closed", l2);
            	
        		Map conds = new HashMap();
        		// Condition key 290 is given the whole set of pool ids.
        		conds.put(new Integer(290), s);
        		
        		Collection c = builder.getAddressBookAccessRoleCollection(conds);
        		
        		HashMap h = new HashMap();        		
        		Iterator it = c.iterator();
        		while (it.hasNext()) {
        			int id = ((Integer)it.next()).intValue();
        			AddressBookAccessRole a = builder.getAddressBookAccessRole(id);
        			// Keyed as pool_role. Example: pool 12 and role 3 give "12_3", and a second
        			// record with the same pair would replace the first.
        			String key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId());
        			h.put(key, a.getAsBean());
        			a.close();
        		}
        		
        		req.setAttribute("data", h);
        		
        		return "/abRole.jsp";
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// Reached only after an exception, which sends the user to /index.do.
    		return null;
    	}
    	
    	/**
    	 * Ulozi hodnoty pro nastaveni roli
    	 */
    	public String doUpdateRole() {
    		// Copies the parameter names into a set that can be changed, so each name can be
    		// removed once an existing record uses it and the names left over mark new records.
    		Map m = req.getParameterMap();
    		Set k = m.keySet();
    		Set mm = new HashSet();
    		Iterator it2 = k.iterator();
    		while (it2.hasNext()) {
    			String key = (String)it2.next();
    			mm.add(key);
    		}
    		m = null;
    		
    		try {
    			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        		jps.setStatusFilter(1);
        		
        		Set s = new HashSet();
        		List l = jps.list(al.getCustomer(), logged.getLangid(), false, false);
        		for (int i = 0; i<l.size(); i++) {
        			Jobpool jp = (Jobpool)l.get(i);
        			s.add(new Integer(jp.getId()));
        		}

        		Jobpools jps2 = TaskpoolLowLevelDomain.getInstance().getJobpools();
        		jps2.setStatusFilter(2);
        		
        		// Here the pools of the two filters are kept in separate sets, s and s2, and each
        		// set is processed in its own pass.
        		Set s2 = new HashSet();
        		List l2 = jps2.list(al.getCustomer(), logged.getLangid(), false, false);
        		for (int i = 0; i<l2.size(); i++) {
        			Jobpool jp = (Jobpool)l2.get(i);
        			s2.add(new Integer(jp.getId()));
        		}
        		

    			Map conds = new HashMap();
        		conds.put(new Integer(290), s);
        		
        		Collection c = builder.getAddressBookAccessRoleCollection(conds);
        		
        		Iterator it = c.iterator();
        		while (it.hasNext()) {
        			int id = ((Integer)it.next()).intValue();
        			AddressBookAccessRole a = builder.getAddressBookAccessRole(id);
        			// Each right is a checkbox named pool_role_right. Example: if "12_3_read" is
        			// present, read becomes 1 and the name is removed; if it is absent, read
        			// becomes 0. So every existing record is rewritten, and unchecked boxes clear
        			// rights.
        			String key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_read";
        			int val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccRead(val);
        			
        			key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_create";
        			val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccCreate(val);
        			
        			key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_edit";
        			val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccEdit(val);
        			
        			key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_delete";
        			val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccDelete(val);
        			// Each existing record is saved, even when none of its rights changed.
        			a.storeAndClose();
        		}
        		
        		// Same pass over the records of the filter-2 pools.
        		conds = new HashMap();
        		conds.put(new Integer(290), s2);
        		
        		c = builder.getAddressBookAccessRoleCollection(conds);
        		
        		it = c.iterator();
        		while (it.hasNext()) {
        			int id = ((Integer)it.next()).intValue();
        			AddressBookAccessRole a = builder.getAddressBookAccessRole(id);
        			String key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_read";
        			int val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccRead(val);
        			
        			key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_create";
        			val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccCreate(val);
        			
        			key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_edit";
        			val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccEdit(val);
        			
        			key = String.valueOf(a.getPoolId())+"_"+String.valueOf(a.getRoleId())+"_delete";
        			val = 0;
        			if (mm.contains(key)) {
        				val = 1;
        				mm.remove(key);
        			}
        			a.setAccDelete(val);
        			a.storeAndClose();
        		}

    			// tady jsou zbyle nezpracovane keys - jsou to ty, ktere se sem dostaly nove
    			HashMap h = new HashMap();
    			it = mm.iterator();
    			while (it.hasNext()) {
    				String name = (String)it.next();
    				// Splits at the last underscore. Example: "12_3_create" gives nkey "12_3" and
    				// action "create". Names without an underscore, such as "action", are skipped.
    				int pos = name.lastIndexOf('_');
    				if (pos >= 0) {
    					String key = name;
    					String nkey = key.substring(0, pos);
    					String action = key.substring(pos+1); // action = create, read, ..
    					// h gathers all leftover rights of one pool and role pair into a single
    					// new record.
    					AddressBookAccessRole a = (AddressBookAccessRole)h.get(nkey);
    					if (a == null) {
        					// The pool id is the text before the first underscore, and the role id
        					// is the rest of nkey. Example: "12_3_create" gives pos2 2, pool 12
        					// and role 3. A part that fails to parse stays 0.
        					int pos2 = key.indexOf('_');
        					int roleId = 0;
        					int poolId = 0;
        					try {
        						poolId = Integer.parseInt(nkey.substring(0, pos2));
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
        					try {
        						roleId = Integer.parseInt(nkey.substring(pos2+1));
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
        					// New records are created only for pools in this customer's two lists.
        					// Other pool ids are ignored.
        					if (!s.contains(new Integer(poolId)) && !s2.contains(new Integer(poolId))) continue;
        					a = builder.getAddressBookAccessRole();
        					a.setRoleId(roleId);
        					a.setPoolId(poolId);
        					a.setAccCreate(0);
        					a.setAccEdit(0);
        					a.setAccRead(0);
        					a.setAccDelete(0);
        					h.put(nkey, a);
    					}
    					// The suffix sets one right to 1. Any other suffix sets no right, but the
    					// record is still saved with all rights 0.
    					if ("create".equals(action)) a.setAccCreate(1);
    					if ("read".equals(action)) a.setAccRead(1);
    					if ("edit".equals(action)) a.setAccEdit(1);
    					if ("delete".equals(action)) a.setAccDelete(1);
    				}
    			}
    			// New records are stored once, after all leftover names have been grouped.
    			k = h.keySet();
    			it = k.iterator();
    			while (it.hasNext()) {
    				String key = (String)it.next();
    				log.debug("Saving "+key);
    				AddressBookAccessRole a = (AddressBookAccessRole)h.get(key);
    				a.storeAndClose();
    			}
    			
        		return doShowRole();
        		
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    	
    	/**
    	 * Builds the user page: pools by id string, role records by pool_role, each listed user's
    	 * access list, the two user lists and the user access records.
    	 */
    	public String doShowUser() {
    		try {
    			AccessLists als = TaskpoolLowLevelDomain.getInstance().getAccessLists();
    			HashMap hals = new HashMap();
    			
    			HashMap pools = new HashMap();
    			HashMap roles = new HashMap();

    			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        		jps.setStatusFilter(1);
        		
        		Set js = new HashSet();
        		List l = jps.list(al.getCustomer(), logged.getLangid(), false, false);
        		for (int i = 0; i<l.size(); i++) {
        			Jobpool jp = (Jobpool)l.get(i);
        			js.add(new Integer(jp.getId()));
        			// pools maps an id string to its Jobpool, merged across both status filters.
        			pools.put(String.valueOf(jp.getId()), jp);
        		}

        		Jobpools jps2 = TaskpoolLowLevelDomain.getInstance().getJobpools();
        		jps2.setStatusFilter(2);
        		
        		List l2 = jps2.list(al.getCustomer(), logged.getLangid(), false, false);
        		for (int i = 0; i<l2.size(); i++) {
        			Jobpool jp = (Jobpool)l2.get(i);
        			js.add(new Integer(jp.getId()));
        			pools.put(String.valueOf(jp.getId()), jp);
        		}
        		
        		Map conds = new HashMap();
        		conds.put(new Integer(290), js);
        		
        		Collection cl = builder.getAddressBookAccessRoleCollection(conds);
        		Iterator il = cl.iterator();
        		while (il.hasNext()) {
        			int id = ((Integer)il.next()).intValue();
        			AddressBookAccessRole a = builder.getAddressBookAccessRole(id);
        			AddressBookAccessRoleBean b = a.getAsBean();
        			a.close();
        			
        			// Same pool_role key as in doShowRole, taken from the bean after its record is
        			// closed.
        			roles.put(b.getPoolId()+"_"+b.getRoleId(), b);
        		}
    			

        		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        		
        		Set s = new HashSet();
        		// The full user list is fetched and then filtered with 1. The same list is fetched
        		// again below and filtered with 2. hals maps a user id string to that user's
        		// access list.
        		l = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
        		for (int i = 0; i<l.size(); i++) {
        			User u = (User)l.get(i);
        			s.add(new Integer(u.getId()));
        			hals.put(String.valueOf(u.getId()), als.getAccessList(u.getId()));
        		}

        		Set s2 = new HashSet();
        		l2 = us.getUserForFilter(2, us.list(0, logged.getId(), logged.getLangid()).getList());
        		for (int i = 0; i<l2.size(); i++) {
        			User u = (User)l2.get(i);
        			s2.add(new Integer(u.getId()));
        			hals.put(String.valueOf(u.getId()), als.getAccessList(u.getId()));
        		}

        		req.setAttribute("als", hals);
        		
        		req.setAttribute("pools", pools);
        		req.setAttribute("roles", roles);
        		
        		UsersListBean usersListBean = new UsersListBean();
            	usersListBean.setList(l);
            	req.setAttribute("users_active", usersListBean);
            	
            	UsersListBean usersListBean2 = new UsersListBean();
            	usersListBean2.setList(l2);
            	req.setAttribute("users_closed", usersListBean2);
            	
            	
            	
        		conds = new HashMap();
        		// Condition key 296 is given a set of user ids. The two user sets are queried one
        		// after the other into the same map.
        		conds.put(new Integer(296), s);
        		
        		Collection c = builder.getAddressBookAccessUserCollection(conds);
        		
        		HashMap h = new HashMap();        		
        		Iterator it = c.iterator();
        		while (it.hasNext()) {
        			int id = ((Integer)it.next()).intValue();
        			AddressBookAccessUser a = builder.getAddressBookAccessUser(id);
        			// Keyed by user id string, so there is one bean per user, and a later record
        			// for the same user replaces an earlier one.
        			String key = String.valueOf(a.getUserId());
        			h.put(key, a.getAsBean());
        			a.close();
        		}
        		
        		conds = new HashMap();
        		conds.put(new Integer(296), s2);
        		
        		c = builder.getAddressBookAccessUserCollection(conds);
        		
        		it = c.iterator();
        		while (it.hasNext()) {
        			int id = ((Integer)it.next()).intValue();
        			AddressBookAccessUser a = builder.getAddressBookAccessUser(id);
        			String key = String.valueOf(a.getUserId());
        			h.put(key, a.getAsBean());
        			a.close();
        		}
        		
        		
        		req.setAttribute("data", h);
        		
        		return "/abUser.jsp";
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    	
    	/**
    	 * Works like doUpdateRole, but the records are keyed by user id and two extra checkbox
    	 * suffixes appear: inherit and set.
    	 */
    	public String doUpdateUser() {
    		Map m = req.getParameterMap();
    		Set k = m.keySet();
    		Set mm = new HashSet();
    		Iterator it2 = k.iterator();
    		while (it2.hasNext()) {
    			String key = (String)it2.next();
    			mm.add(key);
    		}
    		m = null;
    		
    		try {
    			Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        		
        		Set s = new HashSet();
        		List l = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
        		for (int i = 0; i<l.size(); i++) {
        			User u = (User)l.get(i);
        			s.add(new Integer(u.getId()));
        		}

        		Set s2 = new HashSet();
        		List l2 = us.getUserForFilter(2, us.list(0, logged.getId(), logged.getLangid()).getList());
        		for (int i = 0; i<l2.size(); i++) {
        			User u = (User)l2.get(i);
        			s2.add(new Integer(u.getId()));
        		}

    			// The records of both user sets are gathered so that a single loop handles them.
    			Collection[] c = new Collection[2];
        		Map conds = new HashMap();
        		conds.put(new Integer(296), s);
        		c[0] = builder.getAddressBookAccessUserCollection(conds);
        		
        		Map conds2 = new HashMap();
        		conds2.put(new Integer(296), s2);
        		c[1] = builder.getAddressBookAccessUserCollection(conds2);
    			
        		for (int i = 0; i<c.length; i++) {
	        		Iterator it = c[i].iterator();
	        		while (it.hasNext()) {
	        			int id = ((Integer)it.next()).intValue();
	        			AddressBookAccessUser a = builder.getAddressBookAccessUser(id);
	        			
	        			String key = String.valueOf(a.getUserId());
	        			
	        			// If "userId_inherit" is present, the user's own record is deleted and its
	        			// rights are not read.
	        			key = a.getUserId()+"_inherit";
	        			if (mm.contains(key)) {
	        				mm.remove(key);
	        				a.remove();
	        				a.close();
	        				continue;
	        			}
	        			// The set name is used up for any existing record, whatever its value, so
	        			// it cannot create a second record later.
	        			key = a.getUserId()+"_set";
	        			mm.remove(key);
	        			
	        			// As for roles, a present checkbox gives 1 and an absent one gives 0, so
	        			// every kept record is fully rewritten.
	        			key = a.getUserId()+"_read";
	        			int val = 0;
	        			if (mm.contains(key)) {
	        				val = 1;
	        				mm.remove(key);
	        			}
	        			a.setAccRead(val);
	        			
	        			key = a.getUserId()+"_create";
	        			val = 0;
	        			if (mm.contains(key)) {
	        				val = 1;
	        				mm.remove(key);
	        			}
	        			a.setAccCreate(val);
	        			
	        			key = a.getUserId()+"_edit";
	        			val = 0;
	        			if (mm.contains(key)) {
	        				val = 1;
	        				mm.remove(key);
	        			}
	        			a.setAccEdit(val);
	        			
	        			key = a.getUserId()+"_delete";
	        			val = 0;
	        			if (mm.contains(key)) {
	        				val = 1;
	        				mm.remove(key);
	        			}
	        			a.setAccDelete(val);
	        			a.storeAndClose();
	        		}
        		}

    			HashMap h = new HashMap();
    			Iterator it = mm.iterator();
    			while (it.hasNext()) {
    				String name = (String)it.next();
    				int pos = name.lastIndexOf('_');
    				if (pos >= 0) {
    					String key = name;
    					String nkey = key.substring(0, pos);
    					String action = key.substring(pos+1); // action = create, read, ..
    					
    					// Leftover inherit names create nothing, and neither does a set whose
    					// value is "0". The value lookup cannot return null, since the name comes
    					// from the parameter map. Example: "7_set=1" with no other names for user
    					// 7 creates a record with all rights 0.
    					if ("inherit".equals(action)) continue;
    					if ("set".equals(action) && req.getParameter(key).equals("0")) continue;
    					
    					AddressBookAccessUser a = (AddressBookAccessUser)h.get(nkey);
    					if (a == null) {
        					int userId = 0;
        					try {
        						// Here the whole prefix is the user id. Example: "7_read" gives
        						// user 7. If parsing fails, the id stays 0.
        						userId = Integer.parseInt(nkey);
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
        					// Records are created only for users in the two filtered lists.
        					if (!s.contains(new Integer(userId)) && !s2.contains(new Integer(userId))) continue;
        					a = builder.getAddressBookAccessUser();
        					a.setUserId(userId);
        					a.setAccCreate(0);
        					a.setAccEdit(0);
        					a.setAccRead(0);
        					a.setAccDelete(0);
        					h.put(nkey, a);
    					}
    					if ("create".equals(action)) a.setAccCreate(1);
    					if ("read".equals(action)) a.setAccRead(1);
    					if ("edit".equals(action)) a.setAccEdit(1);
    					if ("delete".equals(action)) a.setAccDelete(1);
    				}
    			}
    			// Each new user record is saved once, after all names have been processed.
    			k = h.keySet();
    			it = k.iterator();
    			while (it.hasNext()) {
    				String key = (String)it.next();
    				log.debug("Saving "+key);
    				AddressBookAccessUser a = (AddressBookAccessUser)h.get(key);
    				a.storeAndClose();
    			}
        		
        		// The user page is rebuilt from the stored records.
        		return doShowUser();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    	

    }

}
