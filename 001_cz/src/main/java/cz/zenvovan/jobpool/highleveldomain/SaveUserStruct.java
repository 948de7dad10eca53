package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.UserForm;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.SessionPool;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * implementation of the transactional business logic
 */
public final class SaveUserStruct implements SaveUser {
	/**
	 * Both collaborators are injected through the setters below. `us` is used on every save and
	 * `cs` in the license check, so both must be set before `perform` runs.
	 */
	private Customers cs;
	private Users us;

	// <editor-fold defaultstate="collapsed" desc="property declaration">
	public Customers getCs() {
		return cs;
	}

	public void setCs(Customers cs) {
		this.cs = cs;
	}

	public Users getUs() {
		return us;
	}

	public void setUs(Users us) {
		this.us = us;
	}
	// </editor-fold>

	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws ServletException {
		// Extract attributes we will need
		String action = "";

		// `getSession()` creates a session if none exists. A fresh session has no "user" or
		// "access" attribute, so the request ends at "winclose".
		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");

		// do not performe action in case that the session has been
		// invalidated
		if ((logged == null) || (al == null))
			return mapping.findForward("winclose");

		User u = new User();
		u.setRigid(true); // editace v ramci workflow -> rigidni RO statusy

		UserForm userform = (UserForm) form;
		if (userform != null) {
			try {
				// Copies same-named properties from the form onto `u`, so the username and id used
				// below come from the submitted form.
				BeanUtils.copyProperties(u, userform);

				// Invalidate active user's session on deactivation of his/her account
				if (userform.getStatusid() == 2) {
					// The edited user's live session is looked up by username and closed before
					// `us.update` runs, so it stays closed even if the save later fails.
					HttpSession userSession = SessionPool.getSessionPool(session).getSession(u.getUsername());
					// The user is currently logged in. Invalidate the session
					if (userSession != null) {
						try {
							userSession.invalidate();
						} catch (IllegalStateException e) {
							System.err.println("Cannot invalidate session");
							System.err.println("The session of the user has already been invalidated");
						}
					}
				}
			
				action = userform.getAction();
			} catch (InvocationTargetException e) {
				// Reports the exception thrown inside the property accessor rather than the
				// reflection wrapper. Any other failure, including from the session lookup, is
				// wrapped under the same message.
				Throwable t = e.getTargetException();
				if (t == null)
					t = e;
				throw new ServletException("UserForm.populate", t);
			} catch (Throwable t) {
				throw new ServletException("UserForm.populate", t);
			}
		}

		// These actions forward before anything is persisted.
		if (action.equals("SaveNotif"))
			return mapping.findForward("successnotif");
		if (action.equals("RedirToPool"))
			return mapping.findForward("successpool");

		// pokud neni ubytek uctu musim spocitat, zda to neni nad rame
		if ((userform.getStatusid() == 1) && (al.getCustomer() > 0)) {
                    // This map lives in the servlet context, so it is shared by all requests. It
                    // caches one Customer per id.
                    HashMap hs = (HashMap) servletContext.getAttribute("customers");
                    if (hs == null) {
                        hs = new HashMap();
                        servletContext.setAttribute("customers", hs);
                    }
                    cz.zenvovan.jobpool.beans.Customer c = cs.getCustomer(al.getCustomer());
                    cz.zenvovan.jobpool.beans.User userOld = us.getUser(u.getId());
                    int oldStatus = 0;
                    if (userOld != null)
                    	oldStatus = userOld.getStatusid();
                    cz.zenvovan.jobpool.beans.Customer corig;
                    // The first Customer loaded for an id stays cached. Limits (`getUsers`,
                    // `getDevUsers`) come from the cached `corig`, while current counts come from
                    // the freshly loaded `c`.
                    synchronized(hs) {
                    	corig = (cz.zenvovan.jobpool.beans.Customer) hs.get(new Integer(c.getId()));
	                    if (corig == null) {
	                        hs.put(c.getId(), c);
	                        corig = c;
	                    }
                    }

                    // Constraint: num. of max. active users in given customer must not be exceeded
                    if ((c.getCurUsers() + 1 > corig.getUsers()) && (action.equals("Create")))
                        return mapping.findForward("license");
                    // Constraint: if new activated user has a DEVELOPER access right, then the nu-
                    // mber of DEVELOPERS must not be exceeded
                    if ((oldStatus == 2) && (action.equals("Edit"))) {
                    	// Editing a user whose stored status is 2 into status 1 counts against the
                    	// developer limit once for each active pool (status 1) where the user
                    	// holds role 8 or 4.
                    	AccessList alUser = TaskpoolLowLevelDomain.getInstance().getAccessLists().getAccessList(u.getId());
                    	
                    	Iterator it = alUser.getJobpools().iterator();
                    	while (it.hasNext()) {
                    		Integer jid = (Integer) it.next();
                    		boolean poolActive = (TaskpoolLowLevelDomain.getInstance().getJobpools()
                    				.getSmallJobpool(jid.intValue(), false).getStatusId() == 1);
                    		
							Integer role =  alUser.getJobpoolRight(jid);
                    		if (poolActive 
                    				&& (role.intValue() == 8 || role.intValue() == 4)
                                    && (c.getCurDevUsers() + 1 > corig.getDevUsers()))
                        		return mapping.findForward("license");
                    	}
                    	
                    	// changing status of already existing user isn't allowed in case that
                    	// active users exceeds maximum limit
                        if (c.getCurUsers() + 1 > corig.getUsers())
                            return mapping.findForward("license");
                    }
		}

		if (action.equals("Create")) {
			// The customer id is taken from the logged user's access list, never from the form.
			u.setPassword(Utils.generatePassword(u.getPassword()));
			u.setCustomerId(al.getCustomer());
			us.create(u);
		} else {
			// When editing one's own account, the session user and Struts locale are replaced so
			// the new language applies immediately. Language 2 maps to cs_CZ, 3 to de_DE, and
			// anything else to en_EN.
			if (logged.getId() == u.getId()) {
				// use current user's language settings for all his sessions
				Locale loc;
				if (u.getLangid() == 2)
					loc = new Locale("cs", "CZ");
				else if (u.getLangid() == 3)
					loc = new Locale("de", "DE");
				else
					loc = new Locale("en", "EN");
				session.setAttribute("org.apache.struts.action.LOCALE", loc);
				
				session.setAttribute("user", u);
			}
			us.update(u);
		}

		if (action.equals("SaveNotif"))
			return mapping.findForward("successnotif");

		// The success page reads this flag.
		request.setAttribute("saved", "1");
		return mapping.findForward("success");
	}
}
