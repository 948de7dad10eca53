/*
 * Runs a step-by-step wizard that brings a customer's local users into line with the customer's
 * LDAP directory, with one step per request. process picks the step from the "action" parameter
 * and forwards to the page the step returns. Steps share state through session attributes: the
 * LDAP connection, the "ldapUsers" list of logins still pending, the "ids" set of every directory
 * login, the counters "current", "total" and "updated", and the "users_active" list. Init must run
 * first to fill these attributes. SyncAuto handles the linked users it can and then hands over to
 * the manual steps, which take the head of the pending list on each request; once that list is
 * empty, the missing step walks local users that are no longer in the directory.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LDAPSynchronizationServlet extends HttpServlet {
	
	private Logger log = Logger.getLogger(LDAPSynchronizationServlet.class);

    private static final long serialVersionUID = -3119273502802168398L;

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        process(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        process(request, response);
    }

    protected void process(HttpServletRequest request, HttpServletResponse response) {
        try {
            // The encoding has to be set before the first getParameter call, or non-ASCII
            // parameter values are decoded with the container default.
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String action = request.getParameter("action");
        String forward = null;
        // A new helper is built for each request; all lasting state lives in the session, not in
        // the helper.
        CustomerAction ab = new CustomerAction(request, response);
        if (ab.accessGranted()) {
            // With no action the wizard starts over at Init.
            if (action == null) {
                action = "Init";
            }
            log.debug("action: "+action);
            if ("Init".equals(action)) {
            	forward = ab.doInit();
            } 
            else if ("SyncAuto".equals(action)) {
            	forward = ab.doSyncAuto();
            } 
            else if ("SyncManual".equals(action)) {
            	forward = ab.doSyncManualSave();
            } 
            else if ("SyncManualMissing".equals(action)) {
            	forward = ab.doSyncManualMissingSave();
            }
        }
        log.debug("forward: " + forward);
        // display default page if nothing is forwarded
        if (forward == null) {
            forward = "/winclose.jsp";
        }
        RequestDispatcher rd = getServletContext().getRequestDispatcher(forward);
        try {
            rd.forward(request, response);
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    //----------------------------------------
    // helper class
    //----------------------------------------
    class CustomerAction {

        /**
         * logged and al are read from the session in the constructor and are null when nobody is
         * logged in.
         */
        HttpServletRequest req;
        HttpServletResponse res;
        User logged;
        AccessList al;

        public CustomerAction() {
        }

        public CustomerAction(HttpServletRequest req, HttpServletResponse res) {
            this.req = req;
            this.res = res;
            HttpSession session = req.getSession();
            logged = (User) session.getAttribute("user");
            al = (AccessList) session.getAttribute("access");
        }

        /**
         * Refuses access without a user or an access list, and for a non-admin whose customer id
         * is not positive; for example, a non-admin with customer 0 is refused, while an admin
         * with customer 0 is let through.
         */
        boolean accessGranted() {
            if (logged == null || al == null || (
                    al != null && !al.isAdmin() &&
                    al.getCustomer() <= 0
            )) {
                return false;
            }
            return true;
        }

         //----------------------------------------
        // Init
        //----------------------------------------
        public String doInit() {
        	// Clearing these keys makes a new run start fresh; doSyncManualMissingNext rebuilds
        	// "users_active" only when that key is absent.
        	req.getSession().removeAttribute("users_active");
        	req.getSession().removeAttribute("current");
        	req.getSession().removeAttribute("total");
        	req.getSession().removeAttribute("updated");
        	//
        	int customerID = al.getCustomer();
            Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
            // setup LDAP connection
            Customer c = cs.getCustomer(customerID, false);
			LDAP ldap = new LDAP(c.getLdapHostname(), c.getLdapLogin(), c.getLdapPassword(), c.getLdapBase(), c.getLdapSearch(), c.getLdapSearchUser(), c.isLdapUseDN());
			// setup attribute mappings
			ldap.setLoginMappings(c.getLdapMapLogin(), c.getLdapMapFirstname(), c.getLdapMapLastname(), c.getLdapMapEmail(), c.getLdapMapPhone());
			// save ldap
			req.getSession().setAttribute("ldap", ldap);
			// get all ldap users
			List<String> lu = ldap.list(false);
			req.getSession().setAttribute("ldapUsers", lu);
			// original size
			req.setAttribute("type", "init");
			// A null list is counted as 0 so the page always has a number.
			req.getSession().setAttribute("all", lu != null ? lu.size() : 0);
			// create ids index
			Set<String> ids = new HashSet<String>();
			if (lu != null) for (String aLu : lu) {
                ids.add(aLu);
            }
			req.getSession().setAttribute("ids", ids);
			//
			return "/LDAPSynchronization.jsp";
        }
        
         //----------------------------------------
        // Auto Sync Present
        //----------------------------------------
        public String doSyncAuto() {
        	// Handles a pending login automatically only when a user with that login exists for
        	// this customer, has the exact same username and has LDAP sync switched on. Each of
        	// the four fields is null-guarded, trimmed and compared, and the user is saved only if
        	// something differs. Users whose fields would leave first name, last name, username or
        	// email empty stay in the list for manual handling.
        	int customerID = al.getCustomer();
        	// ldap
        	LDAP ldap = (LDAP) req.getSession().getAttribute("ldap");
        	List lu = (List) req.getSession().getAttribute("ldapUsers");
        	// A null list means Init has not run in this session, so process falls back to its
        	// default page.
        	if (lu == null) return null;
        	Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        	Iterator it = lu.iterator();
        	int total = 0;
        	int synced = 0;
        	while (it.hasNext()) {
        		String id = (String) it.next();
        		// try to look at existing
        		int ret = us.getUserIdLogin(customerID, id);
        		// A positive id means a user with this login already exists for the customer.
        		if (ret > 0) {
        			User u = us.getUser(ret);
        			// check sync
        			if (u != null && u.getUsername().equals(id) && u.isLdapSync()) {
	        			HelpdeskUser m = ldap.getDataFromLdap(id);
	        			// find what changed
	        			boolean changed = false;
	        			// firstname
	        			String str = m.getFirstname(); 
	        			if (str == null) str = "";
	        			str = str.trim();
	        			// For example, an LDAP first name of " Jan " is trimmed to "Jan"; if the
	        			// stored name is already "Jan", nothing changes.
	        			if (!str.equals(u.getFirstname())) {
	        				u.setFirstname(str);
	        				changed = true;
	        			}
	        			// lastname
	        			str = m.getLastname(); 
	        			if (str == null) str = "";
	        			str = str.trim();
	        			if (!str.equals(u.getLastname())) {
	        				u.setLastname(str);
	        				changed = true;
	        			}
	        			// email
	        			str = m.getEmail(); 
	        			if (str == null) str = "";
	        			str = str.trim();
	        			if (!str.equals(u.getEmail())) {
	        				u.setEmail(str);
	        				changed = true;
	        			}
	        			// phone
	        			str = m.getPhone(); 
	        			if (str == null) str = "";
	        			str = str.trim();
	        			if (!str.equals(u.getPhone())) {
	        				u.setPhone(str);
	        				changed = true;
	        			}
	        			// check if meets constraints
	    				if (u.getLastname().length() != 0 && u.getFirstname().length() != 0 &&
	    					u.getUsername().length() != 0 && u.getEmail().length() != 0) {
	        				// save user
	        				if (changed) {
	        					us.update(u);
	        					synced++;
	        				}
	        				// count users handled automatically
	        				total++;
		        			// remove entry
		        			it.remove();
	    				}
        			}
        		}
        	}
        	// put to session
        	req.getSession().setAttribute("total", total);
        	req.getSession().setAttribute("updated", synced);
        	req.setAttribute("type", "auto");
			// current starts at the number already handled so the progress counter carries on
			// across the manual steps; each display increments it.
			int c = total;
			req.getSession().setAttribute("current", c);
			// on to manual fix
        	return doSyncManualNext();
        }
        
        //----------------------------------------
        // Manual Sync Next
        //----------------------------------------
        public String doSyncManualNext() {
			// semi done users
			LDAP ldap = (LDAP) req.getSession().getAttribute("ldap");
			List lu = (List) req.getSession().getAttribute("ldapUsers");
			//
			Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
			// active and closed users
            List<User> listA = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
			// These lists are request attributes, separate from the "users_active" session
			// attribute the missing step keeps.
			req.setAttribute("users_active", listA);
			List<User> listB = us.getUserForFilter(2, us.list(0, logged.getId(), logged.getLangid()).getList());
			req.setAttribute("users_closed", listB);
			//
			if (lu == null || ldap == null) return null;
			Iterator it = lu.iterator();
			if (it.hasNext()) {
				String id = (String) it.next();
				HelpdeskUser m = ldap.getDataFromLdap(id);
				req.setAttribute("ldapUser", m);
				// counts
				Integer current = (Integer) req.getSession().getAttribute("current");
				current++;
				req.getSession().setAttribute("current", current);
				//
				req.setAttribute("type", "manual");
				return "/LDAPSynchronization.jsp";
			} else {
				// clean
				req.getSession().removeAttribute("current");
				// on to missing fix
				return doSyncManualMissingNext();
			}
        }
        
        //----------------------------------------
        // Manual Sync Save
        //----------------------------------------
        public String doSyncManualSave() {
        	// Acts on the head of the pending list according to subAction: Create, Skip or Update.
        	// The login leaves the list only on success. Each rejection sets an error key and
        	// decrements "current" before calling doSyncManualNext, which increments it again
        	// while showing the same login, so the count stays put; for example 5 becomes 4 and
        	// then 5 again. With no recognised subAction the list is unchanged and the same login
        	// is shown again.
        	int customerID = al.getCustomer();
        	Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
    		LDAP ldap = (LDAP) req.getSession().getAttribute("ldap");
    		List lu = (List) req.getSession().getAttribute("ldapUsers");
    		if (lu == null) return null;
    		// This requires a non-empty list, which holds when the page was produced by
    		// doSyncManualNext.
    		String id = (String) lu.get(0);
        	// check for action
			String sa = req.getParameter("subAction");
			if ("Create".equals(sa)) {
				// A false result means the login is already taken within this customer.
				if (!us.checkFreeUsername(customerID, id)) {
					req.setAttribute("error", "ldap.sync.exists");
					Integer current = (Integer) req.getSession().getAttribute("current");
					current--;
					req.getSession().setAttribute("current", current);
					return doSyncManualNext();
				}
				// also check license
				Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
				Customer c = cs.getCustomer(customerID);
				// For example, with 10 current users and a limit of 10, 11 > 10 refuses the
				// creation.
				if (c.getCurUsers()+1 > c.getUsers()) {
					// licence limit exceeded
					req.setAttribute("error", "ldap.sync.licence");
					Integer current = (Integer) req.getSession().getAttribute("current");
					current--;
					req.getSession().setAttribute("current", current);
					return doSyncManualNext();
				}
				// now we check for missing 
				HelpdeskUser m = ldap.getDataFromLdap(id);
				User u = new User();
				u.setUsername(id);
				u.setCustomerId(customerID);
				u.setStatusid(1);
				u.setLangid(logged.getLangid());
				// This fills the four profile fields from LDAP so the same emptiness rule as the
				// automatic step can be applied.
				u = updateUser(u, m);
				// check if meets constraints
				if (u.getLastname().length() == 0 || u.getFirstname().length() == 0 ||
					u.getUsername().length() == 0 || u.getEmail().length() == 0) {
					req.setAttribute("error", "ldap.sync.missing");
					Integer current = (Integer) req.getSession().getAttribute("current");
					current--;
					req.getSession().setAttribute("current", current);
					return doSyncManualNext();
				}
				// no password
				u.setPassword("");
				u.setLdapSync(true);
				// now create user
				us.create(u);
				// remove entry
				lu.remove(0);
				// count updated
				Integer updated = (Integer) req.getSession().getAttribute("updated");
				updated++;
				req.getSession().setAttribute("updated", updated);
			}
			//
			if ("Skip".equals(sa)) {
				lu.remove(0);
			}
			// re-link old user to new one
			if ("Update".equals(sa)) {
				String uid = req.getParameter("userId");
				int userId = -1; 
				try {
					// An unparsable id goes back to the same login without setting an error key.
					userId = Integer.parseInt(uid);
				} catch (Exception e) {
					userId = -1;
					// skip, try some working one
					Integer current = (Integer) req.getSession().getAttribute("current");
					current--;
					req.getSession().setAttribute("current", current);
					return doSyncManualNext();
				}
				// check free
				if (!us.checkFreeUsername(customerID, id, userId)) {
					req.setAttribute("error", "ldap.sync.exists");
					Integer current = (Integer) req.getSession().getAttribute("current");
					current--;
					req.getSession().setAttribute("current", current);
					return doSyncManualNext();
				}
				//
				User u = us.getUser(userId);
				// A user from another customer, or one that was not found, is left untouched; the
				// login stays at the head of the list and is shown again.
				if (u != null && u.getCustomerId() == customerID) {
					HelpdeskUser m = ldap.getDataFromLdap(id);
					u = updateUser(u, m);
					// check if meets constraints
					if (u.getLastname().length() == 0 || u.getFirstname().length() == 0 ||
						u.getUsername().length() == 0 || u.getEmail().length() == 0) {
						req.setAttribute("error", "ldap.sync.missing");
						Integer current = (Integer) req.getSession().getAttribute("current");
						current--;
						req.getSession().setAttribute("current", current);
						return doSyncManualNext();
					}
					// set sync on
					u.setLdapSync(true);
					// Overwriting the username with the LDAP login is what links the existing
					// account to the directory entry.
					u.setUsername(id);
					us.update(u);
					// remove entry
					lu.remove(0);
					// count updated
					Integer updated = (Integer) req.getSession().getAttribute("updated");
					updated++;
					req.getSession().setAttribute("updated", updated);
				}
			}
        	//
        	return doSyncManualNext();
        }
        
        //----------------------------------------
        // Missing Next
        //----------------------------------------
        public String doSyncManualMissingNext() {
        	// On the first call in a run, when "users_active" is absent from the session, it
        	// builds the list of active users that have sync on but whose username is not in
        	// "ids", meaning they are present locally but gone from LDAP. That call also stores
        	// their count as "missing" and resets "current" to 0. Every call then shows the first
        	// remaining user as "tpUser". doSyncManualMissingSave removes the head of that session
        	// list, so the two methods step through it together.
        	Set lu = (Set) req.getSession().getAttribute("ids");
        	System.out.println(lu);
        	List users = (List) req.getSession().getAttribute("users_active");
        	if (users == null) {
        		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        		// active users
        		List<User> listA = us.getUserForFilter(1, us.list(0, logged.getId(), logged.getLangid()).getList());
        		req.getSession().setAttribute("users_active", listA);
        		users = listA;
        		int missing = 0;
        		req.getSession().setAttribute("current", 0);
    			Iterator it = users.iterator();
    			while (it.hasNext()) {
    				User u = (User) it.next();
    				// For example, a user whose username is in "ids" is dropped, and so is a user
    				// with sync off; only users with sync on and no directory entry remain.
    				if (lu.contains(u.getUsername()) || !u.isLdapSync()) {
    					it.remove();
    				} else {
    					missing++;
    				}
    			}
    			System.out.println("mis: "+missing);
    			req.getSession().setAttribute("missing", missing);
        	}
        	if (users == null || lu == null) return null;
        	// look thru users
			Iterator it = users.iterator();
			// If the list is empty, no "tpUser" is set and the page is still rendered in missing
			// mode.
			while (it.hasNext()) {
				User u = (User) it.next();
				if (lu.contains(u.getUsername())) {
					it.remove();
				} else {
					req.setAttribute("tpUser", u);
					Integer current = (Integer) req.getSession().getAttribute("current");
					current++;
					req.getSession().setAttribute("current", current);
					break;
				}
			}
			//
			req.setAttribute("type", "missing");
			return "/LDAPSynchronization.jsp";
        }
        
        //----------------------------------------
        // Missing Save
        //----------------------------------------
        public String doSyncManualMissingSave() {
    		// Acts on the head of the session list according to subAction: Skip drops it, DeSync
    		// clears the sync flag and DeActivate sets status 2. The user is reloaded by id before
    		// saving, so the update works on stored data rather than the copy kept in the session.
    		// Each recognised action removes the head; any other value shows the same user again.
    		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
    		Set lu = (Set) req.getSession().getAttribute("ids");
    		List users = (List) req.getSession().getAttribute("users_active");
    		if (lu == null || users == null) return null;
    		// current
    		User u = (User) users.get(0);
    		String sa = req.getParameter("subAction");
    		//
    		if ("Skip".equals(sa)) {
    			// remove first
    			users.remove(0);
    		}
    		// clear sync
    		if ("DeSync".equals(sa)) {
    			u = us.getUser(u.getId());
    			if (u != null) {
    				u.setLdapSync(false);
    				us.update(u);
    			}
    			// remove first
    			users.remove(0);
    		}
    		// deactivate
    		if ("DeActivate".equals(sa)) {
    			u = us.getUser(u.getId());
    			if (u != null) {
    				u.setStatusid(2);
    				us.update(u);
    			}
    			// remove first
    			users.remove(0);
    		}
    		//
    		return doSyncManualMissingNext();
        }
        private User updateUser(User u, HelpdeskUser m) {
        	// Returns u unchanged when either side is null; otherwise it changes u in place and
        	// returns the same object.
        	if (m == null || u == null) return u;
			// Null fields become empty strings so the callers' length checks never meet null.
			u.setFirstname(m.getFirstname() == null ? "" : m.getFirstname().trim());
			u.setLastname(m.getLastname() == null ? "" : m.getLastname().trim());
			u.setEmail(m.getEmail() == null ? "" : m.getEmail().trim());
			u.setPhone(m.getPhone() == null ? "" : m.getPhone().trim());
			return u;
        }
    }
}
