/*
 * Handles the address book: every GET and POST request goes through one dispatch method, which
 * builds a fresh action object and runs the handler named by the action parameter. That handler
 * works on companies, their addresses or their persons and returns a view path. Handlers fetch
 * each component by id through the shared builder, read or write its fields and close it after
 * use, then attach beans and sorted vectors to the request for the JSP. Category assignments are
 * stored as category links that tie a category type to a company, address or person id; address
 * and person links carry a true or false status that adds to or takes away from the company's
 * categories. A returned path beginning with "R" is sent as a redirect, any other path is
 * forwarded, and a null result falls back to the index page.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.AddressBean;
import cz.zenvovan.helpdesk.beans.CategoryObjectBean;
import cz.zenvovan.helpdesk.beans.CategoryTypeBean;
import cz.zenvovan.helpdesk.beans.CompanyBean;
import cz.zenvovan.helpdesk.beans.PersonBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.Address;
import cz.zenvovan.helpdesk.middle.CategoryObject;
import cz.zenvovan.helpdesk.middle.CategoryType;
import cz.zenvovan.helpdesk.middle.Company;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.Person;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.util.LinkEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * Controller for address book (company, address, person record manipulation)
 */
public class ABServlet extends HttpServlet {
	private Logger log = Logger.getLogger(ABServlet.class);
	
	/**
	 * Built once per servlet instance through the helpdesk factory. Every ABAction reaches it
	 * through the enclosing instance, so all requests fetch, create and remove companies,
	 * addresses, persons, category types and category links through this one builder.
	 */
	private ComponentBuilder builder = (ComponentBuilder)
		HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.middle.ComponentBuilder");
	
	private static final long serialVersionUID = -3119273502802168398L;
	
	/**
     * Process GET method
     */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		// GET and POST run the same dispatch (doPost below does the same), so any action may
		// arrive by either method.
		process(request, response);
	}

   /**
    * Process POST method
    */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		process(request, response);
	}
	
	/**
	 * Handles one request from start to end: builds a fresh ABAction, runs the handler named by
	 * the action parameter, then forwards or redirects to the path it returns. The request goes to
	 * /index.do when access is refused, when the action name matches no handler, or when a handler
	 * returns null because the user lacks the permission it needs.
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The encoding has to be set before the first getParameter call, because the container
			// decodes the parameters once they are read; placed lower, it would leave non-ASCII
			// names and addresses garbled.
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
 		String action = null;
		String forward = null;
		action = request.getParameter("action");
		// The constructor reads the session user, access list and pool id, so it must run before
		// accessGranted and before any handler.
		ABAction ab = new ABAction(request, response);
		if (ab.accessGranted()) {
			// A request with no action, such as a first visit, shows the company list.
			if (action == null) action = "ShowCompany";
			log.debug("action: " + action);
			if (action != null) {
				// Exactly one handler runs per request, chosen by an exact, case-sensitive
				// comparison; a name that matches none leaves forward null.
				if ("ShowCompany".equals(action)) forward = ab.doShowCompany();
				else
                if ("ShowDetailCompany".equals(action)) forward = ab.doShowDetailCompany();
                else
                if ("ShowDetailCompanyForUpdate".equals(action)) forward = ab.doShowDetailCompanyForUpdate();
                else
                if ("UpdateCompany".equals(action)) forward = ab.doUpdateCompany();
                else
                if ("CreateCompany".equals(action)) forward = ab.doCreateCompany();
                else
                if ("DeleteCompany".equals(action)) forward = ab.doDeleteCompany();
                else
                if ("ShowDetailAddress".equals(action)) forward = ab.doShowDetailAddress();
                else
                if ("ShowDetailAddressForUpdate".equals(action)) forward = ab.doShowDetailAddressForUpdate();
                else
                if ("UpdateAddress".equals(action)) forward = ab.doUpdateAddress();
				else
				if ("CreateAddress".equals(action)) forward = ab.doCreateAddress();
				else
				if ("DeleteAddress".equals(action)) forward = ab.doDeleteAddress();
				else
				if ("ShowDetailPerson".equals(action)) forward = ab.doShowDetailPerson();
				else
				if ("ShowDetailPersonForUpdate".equals(action)) forward = ab.doShowDetailPersonForUpdate();
				else
				if ("UpdatePerson".equals(action)) forward = ab.doUpdatePerson();
				else
				if ("CreatePerson".equals(action)) forward = ab.doCreatePerson();
				else
				if ("DeletePerson".equals(action)) forward = ab.doDeletePerson();
			}
		}
		log.debug("forward: " + forward);
		// Null here covers refused access, an unknown action and a missing permission alike.
		if (forward == null) forward = "/index.do";
		// a leading "R" marks a redirect target instead of a forward
		if (forward.startsWith("R")) {
			// For example "RAB?action=ShowDetailCompany&id=12" becomes
			// "AB?action=ShowDetailCompany&id=12", a relative URL that the browser resolves
			// against the current request, so the company page is loaded by a new request instead
			// of answering the delete request itself.
			String redirect = forward.substring(1);
			log.debug("Redirect: " + redirect);
			try {
				response.sendRedirect(redirect);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
        
			// Forward targets are context-relative paths beginning with a slash, which every
			// non-redirect path returned by the handlers is.
			RequestDispatcher rd = getServletContext().getRequestDispatcher(forward);

			try {
				// A failed forward is only printed to standard error; nothing is written to the
				// response here.
				rd.forward(request, response);
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
	}
	
	/**
	 * Per-request holder for the request, the response, the session user and the access list.
	 * process creates a new one on each call, so its fields are never shared between requests even
	 * though the servlet instance is.
	 */
	class ABAction {
		HttpServletRequest req;
		HttpServletResponse res;
		/**
		 * Both are null when the session lacks them; the handlers dereference them without checks,
		 * so accessGranted must pass before any handler runs.
		 */
		User logged;
		AccessList al;
		/**
		 * Decoded pool id, taken from the poolId parameter when it parses, otherwise from the
		 * session, otherwise left at 0.
		 */
		int poolId;
		/**
		 * Property names that BeanUtils copies from request parameters of the same name onto a
		 * company component or a CompanyBean. A name added here needs both a form parameter and a
		 * matching setter; an absent parameter is passed as null.
		 */
		String [] cParams = new String[] {
			"name",
			"companyNumber",
			"vatId",
			"comment",
			"customerIdRef",
		};
		/**
		 * The same request-to-property copying as cParams, for address components and AddressBean.
		 */
		String [] aParams = new String[] {
			"type",
			"street",
			"no",
			"zip",
			"country",
			"www",
			"email",
			"phone",
			"fax",
			"comment",
			"addressIdRef",
		};
		/**
		 * Person fields, copied the same way as cParams onto person components and PersonBean.
		 */
		String [] pParams = new String[] {
				"comment",
				"email",
				"fax",
				"function",
				"gender",
				"mobile",
				"name",
				"personIdRef",
				"phone",
				"surname",
				"title",
				"titleAfter",
		};

        /**
         * Leaves req, res, logged and al null; the handlers need all of these, and only the
         * two-argument constructor sets them.
         */
        public ABAction() {}

		public ABAction(HttpServletRequest req, HttpServletResponse res) {
			this.req = req;
			this.res = res;
			// getSession creates a session when there is none; logged and al are then null, and
			// accessGranted refuses the request.
			HttpSession session = req.getSession();
			logged = (User)session.getAttribute("user");
			al = (AccessList)session.getAttribute("access");
			try {
				// Long.parseLong throws for a missing or non-numeric poolId, which drops into the
				// catch and reuses the id kept in the session; LinkEncoder.decodeId turns the link
				// number into the int id.
				long poolIdValue = Long.parseLong(req.getParameter("poolId"));
				poolId = LinkEncoder.decodeId(poolIdValue);
				// Storing the decoded id lets later requests that omit poolId keep the same pool.
				req.getSession().setAttribute("ABpoolId", new Integer(poolId));
			} catch (Exception e) {
				// With neither a parameter nor a session value, poolId keeps its default of 0.
				Integer p = (Integer)req.getSession().getAttribute("ABpoolId");
				if (p != null) poolId = p.intValue();
			}
		}
		
		/**
		 * True only when a user is logged in, an access list exists and that list grants
		 * address-book access. The separate read, edit, create and delete rights are checked
		 * inside each handler.
		 */
		boolean accessGranted() {
			if (logged == null || al == null || !al.hasAccessToAB()) return false; else
			return true;
		}

		/**
		 * Ownership test used before deleting a company and for every address and person: the
		 * company with this id must exist and carry the logged user's customer id. A missing
		 * company counts as not owned; a company that was found is closed before the result is
		 * returned.
		 */
		private boolean ownsCompany(int companyId) {
			Company co = builder.getCompany(companyId);
			if (co == null) return false;
			boolean owned = co.getCustomerId() == logged.getCustomerId();
			co.close();
			return owned;
		}

	    /**
	     * Builds the company list of the logged user's customer. For each company id it loads the
	     * company, its category types, and the counts of its addresses and persons, sets these on
	     * the company bean, and sorts the beans into the data attribute. Other handlers return
	     * this method's result as their fallback page.
	     */
	    public String doShowCompany() {
	    	if (!al.isAbRead()) return null;
			int customerID = logged.getCustomerId();
			Map<Integer,String> conds = new HashMap<Integer,String>();
			// Condition maps are keyed by builder-defined integers; key 324 is given the customer
			// id here to select that customer's companies.
			conds.put(new Integer(324), String.valueOf(customerID));
			Collection c = builder.getCompanyCollection(conds);
			Vector v = new Vector();
			Iterator it = c.iterator();
			while (it.hasNext()) {
				// Collection queries yield Integer component ids, not components, so each id is
				// loaded separately.
				int id = ((Integer)it.next()).intValue();
				Company ct = builder.getCompany(id);
				HashMap<Integer,String> conds2 = new HashMap<Integer,String>();
				// Key 249 with a component id selects the category links of that component; the
				// same key is used with address and person ids elsewhere.
				conds2.put(new Integer(249), String.valueOf(ct.getComponentId()));
				Collection c2 = builder.getCategoryObjectCollection(conds2);
				Iterator it2 = c2.iterator();
				Vector vc = new Vector();
				while (it2.hasNext()) {
					int idt = ((Integer)it2.next()).intValue();
					CategoryObject co = builder.getCategoryObject(idt);
					// Each link points to a category type through getCategoryId; the link is
					// closed as soon as that id has been read.
					CategoryType ctb = builder.getCategoryType(co.getCategoryId());
					co.close();
					CategoryTypeBean cbb = ctb.getAsBean();
					// A null bean is left out, so sorting and the JSP see only real categories.
					if (cbb != null) vc.add(cbb);
				}
				// Collections.sort needs the beans to be mutually comparable; elements without a
				// natural ordering would throw ClassCastException here.
				Collections.sort(vc);
				conds2 = new HashMap<Integer,String>();
				conds2.put(new Integer(274), String.valueOf(ct.getComponentId()));
				c2 = builder.getAddressCollection(conds2);
				// Only the count is needed, so the addresses (key 274) and, below, the persons
				// (key 288) are not loaded.
				int addressCount = c2.size();
				conds2 = new HashMap<Integer,String>();
				conds2.put(new Integer(288), String.valueOf(ct.getComponentId()));
				c2 = builder.getPersonCollection(conds2);
				int personCount = c2.size();
				cz.zenvovan.helpdesk.beans.CompanyBean cb = ct.getAsBean();
				cb.setCategories(vc);
				cb.setPersonCount(personCount);
				cb.setAddressCount(addressCount);
				v.add(cb);
				// The company is closed only after its bean has been built and filled.
				ct.close();
			}
			Collections.sort(v);
			req.setAttribute("data", v);
			return "/abCompany.jsp";
	    }

	    /**
	     * Shows one company with its categories, addresses and persons, in the request attributes
	     * data, categories, dataA and dataP. For a company of another customer the list page is
	     * returned instead. A null company makes getCustomerId throw, which the parameterless
	     * caller catches and turns into the list page.
	     */
	    public String doShowDetailCompany(int cId) {
	    	if (!al.isAbRead()) return null;
	    	log.debug("Show detail company: " + cId);
			Company ct = builder.getCompany(cId);
			if (ct.getCustomerId() == logged.getCustomerId()) {
				cz.zenvovan.helpdesk.beans.CompanyBean cb = ct.getAsBean();
				req.setAttribute("data", cb);
			} else {
				ct.close();
				return doShowCompany();
			}
			ct.close();
			// Category types linked to this company, reached through their links and sorted.
			Map<Integer, Object> conds = new HashMap<Integer,Object>();
			conds.put(new Integer(249), String.valueOf(ct.getComponentId()));
			Collection c = builder.getCategoryObjectCollection(conds);
			Iterator it = c.iterator();
			Vector vc = new Vector();
			while (it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				CategoryObject co = builder.getCategoryObject(id);
				CategoryType ctb = builder.getCategoryType(co.getCategoryId());
				co.close();
				vc.add(ctb.getAsBean());
				ctb.close();
			}
			Collections.sort(vc);
			req.setAttribute("categories", vc);
			
			conds = new HashMap<Integer,Object>();
			// Addresses (key 274) and persons (key 288) are selected by the company id, given here
			// as an Integer rather than a String; the map is typed Object so that both forms fit.
			conds.put(new Integer(274), new Integer(cId));
			c = builder.getAddressCollection(conds);
			Vector v = new Vector();
			it = c.iterator();
			while (it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				Address address = builder.getAddress(id);
				v.add(address.getAsBean());
				address.close();
			}
			Collections.sort(v);
			req.setAttribute("dataA", v);
			
			conds = new HashMap<Integer, Object>();
            conds.put(new Integer(288), new Integer(cId));
            c = builder.getPersonCollection(conds);
            v = new Vector();
            it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                Person person = builder.getPerson(id);
                v.add(person.getAsBean());
                person.close();
            }
            Collections.sort(v);
			req.setAttribute("dataP", v);
			
			return "/abCompanyDetail.jsp";
	    }

	    /**
	     * Entry point for the detail action. The id parameter must parse as an int; a missing or
	     * non-numeric id, or any exception inside the detail lookup, prints the stack trace and
	     * shows the company list.
	     */
	    public String doShowDetailCompany() {
	    	if (!al.isAbRead()) return null;
			String ctId = req.getParameter("id");
			int cId = -1;
			try {
				cId = Integer.parseInt(ctId);
				return doShowDetailCompany(cId);
			} catch (Exception e) {
			    e.printStackTrace();
			    return doShowCompany();
            }
	    }

	    /**
	     * Prepares the company edit form. categories gets every category type of the customer (key
	     * 289), objCategories gets the company's current links keyed by category id, and data gets
	     * the company bean, with type set to update. For a company of another customer the form is
	     * returned without data or type; an id that does not parse leads to the window-close page.
	     */
	    public String doShowDetailCompanyForUpdate() {
	    	if (!al.isAbRead()) return null;
			int customerID = logged.getCustomerId();
			Map<Integer,String> conds = new HashMap<Integer,String>();
			conds.put(new Integer(289), String.valueOf(customerID));
			Collection c = builder.getCategoryTypeCollection(conds);
			Vector v = new Vector();
			Iterator it = c.iterator();
			while (it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				CategoryType ct = builder.getCategoryType(id);
				v.add(ct.getAsBean());
				ct.close();
			}
			Collections.sort(v);
			req.setAttribute("categories", v);
			String ctId = req.getParameter("id");
			conds.clear();
			// The raw id string is used as the condition value before it is parsed, so the links
			// are fetched even when the id later fails to parse.
			conds.put(new Integer(249), ctId);
			c = builder.getCategoryObjectCollection(conds);
			HashMap hm = new HashMap();
			it = c.iterator();
			while (it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				CategoryObject ct = builder.getCategoryObject(id);
				// Keying by category id lets the form check whether each listed category type is
				// linked.
				hm.put(new Integer(ct.getCategoryId()), ct.getAsBean());
				ct.close();
			}
			req.setAttribute("objCategories", hm);
			int cId = -1;
			try {
				cId = Integer.parseInt(ctId);
				Company ct = builder.getCompany(cId);
				if (ct.getCustomerId() == logged.getCustomerId()) {
					CompanyBean cb = ct.getAsBean();
					req.setAttribute("data", cb);
					req.setAttribute("type", "update");
				}
				ct.close();
				return "/abEditCompany.jsp";
			} catch (Exception e) {
				return "/abWinClose.jsp";
            }
	    }

	    /**
	     * Deletes a company with everything attached to it, in this order: the links of its
	     * addresses and persons, the addresses, the persons, the company's own links, then the
	     * company. Those links are gathered by owner id while the owners still exist, because the
	     * address and person ids are found through the company. Any exception returns the list,
	     * and removals already made are not undone here.
	     */
	    public String doDeleteCompany() {
	    	if (!al.isAbDelete()) return null;
			String ctId = req.getParameter("id");
			int cId = -1;
			try {
				cId = Integer.parseInt(ctId);
				// Ownership is checked before anything is removed; a missing company also counts
				// as not owned.
				if (!ownsCompany(cId)) return doShowCompany();
				Set ids = new HashSet();
				Map<Integer, Object> condsA = new HashMap<Integer,Object>();
				condsA.put(new Integer(274), new Integer(cId));
				Collection ca = builder.getAddressCollection(condsA);
				Iterator it = ca.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					ids.add(new Integer(id));
				}
				condsA.clear();
				condsA.put(new Integer(288), new Integer(cId));
				ca = builder.getPersonCollection(condsA);
				it = ca.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					ids.add(new Integer(id));
				}
				condsA.clear();
				// Here key 249 takes a Set of ids, selecting the links of all the addresses and
				// persons in one query.
				condsA.put(new Integer(249), ids);
				ca = builder.getCategoryObjectCollection(condsA);
				it = ca.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					CategoryObject co = builder.getCategoryObject(id);
					co.remove();
					co.close();
				}
				condsA.clear();
				condsA.put(new Integer(274), new Integer(cId));
				ca = builder.getAddressCollection(condsA);
				it = ca.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					Address co = builder.getAddress(id);
					co.remove();
					co.close();
				}
				condsA.clear();
				condsA.put(new Integer(288), new Integer(cId));
				ca = builder.getPersonCollection(condsA);
				it = ca.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					Person co = builder.getPerson(id);
					co.remove();
					co.close();
				}
				HashMap<Integer, Object> conds = new HashMap<Integer,Object>();
				// The company's own links, selected by the raw id string.
				conds.put(new Integer(249), ctId);
				Collection c = builder.getCategoryObjectCollection(conds);
				it = c.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					CategoryObject ct = builder.getCategoryObject(id);
					ct.remove();
					ct.close();
				}
				Company ct = builder.getCompany(cId);
				// Ownership is checked again on the company itself just before it is removed.
				if (ct.getCustomerId() == logged.getCustomerId()) {
					ct.remove();
					ct.close();
				}
			} catch (Exception e) {
			    return doShowCompany();
            }
			return doShowCompany();
	    }

	    /**
	     * Saves an edited company and brings its category links in line with the checked boxes.
	     * The form sends one parameter named c_ plus a category id for each checked category. Each
	     * key collected in mm is taken out once it is handled, so whatever remains becomes a new
	     * link. Categories taken off the company are also removed from its addresses and persons.
	     * An empty name redisplays the form with the error name.missing.
	     */
	    public String doUpdateCompany() {
	    	if (!al.isAbEdit()) return null;
	    	Map m = req.getParameterMap();
	    	Set k = m.keySet();
	    	// Collects the checked category keys, e.g. c_17 for category 17.
	    	Set mm = new HashSet();
	    	Iterator it2 = k.iterator();
	    	while (it2.hasNext()) {
	    		String key = (String)it2.next();
	    		if (key.startsWith("c_")) mm.add(key);
	    	}
			int customerID = logged.getCustomerId();
			Map<Integer,String> conds = new HashMap<Integer,String>();
			conds.put(new Integer(289), String.valueOf(customerID));
			// Category types are loaded on every path, because the form shown again on error needs
			// them.
			Collection c = builder.getCategoryTypeCollection(conds);
			Vector v = new Vector();
			Iterator it = c.iterator();
			while (it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				CategoryType ct = builder.getCategoryType(id);
				v.add(ct.getAsBean());
				ct.close();
			}
			Collections.sort(v);
			req.setAttribute("categories", v);
			String ctId = req.getParameter("id");
	    	String name = req.getParameter("name");
			if (name != null && name.length() > 0) {
				int cId = -1;
				try {
					cId = Integer.parseInt(ctId);
					Company ct = builder.getCompany(cId);
					// A company of another customer is left unchanged, and the window-close page
					// is returned.
					if (ct.getCustomerId() != logged.getCustomerId()) {
						ct.close();
						return "/abWinClose.jsp";
					}
					for (int i = 0; i < cParams.length; i++) {
						// Unlike doCreateCompany, a property that cannot be set here ends the
						// whole update through the outer catch.
						BeanUtils.setProperty(ct, cParams[i], req.getParameter(cParams[i]));
					}
					// Company fields are stored before any link is touched, so a failure below
					// keeps the new field values.
					ct.storeAndClose();
					conds.clear();
					conds.put(new Integer(249), String.valueOf(cId));
					c = builder.getCategoryObjectCollection(conds);
					it = c.iterator();
					Set cForDelete = new HashSet();
					while (it.hasNext()) {
						int id = ((Integer)it.next()).intValue();
						CategoryObject co = builder.getCategoryObject(id);
						// A link whose category is still checked is kept, set to status true and
						// taken out of mm so it is not created again; e.g. with c_4 checked, an
						// existing link to category 4 stays.
						if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
							co.setStatus(true);
							mm.remove("c_" + String.valueOf(co.getCategoryId()));
							co.storeAndClose();
						} else {
							// An unchecked category loses its link, and its id is recorded so that
							// the same category can be stripped from the company's addresses and
							// persons.
							mm.remove("c_" + String.valueOf(co.getCategoryId()));
							co.remove();
							co.close();
							cForDelete.add(new Integer(co.getCategoryId()));
						}
					}
					// Runs only when some category was removed: the query combines key 249 with
					// the address and person ids and key 248 with the removed category ids, and
					// the links it returns are deleted.
					if (!cForDelete.isEmpty()) {
						Set ids = new HashSet();
						Map<Integer, Object> condsA = new HashMap<Integer,Object>();
						condsA.put(new Integer(274), new Integer(cId));
						Collection ca = builder.getAddressCollection(condsA);
						it = ca.iterator();
						while (it.hasNext()) {
							int id = ((Integer)it.next()).intValue();
							ids.add(new Integer(id));
						}
						condsA.clear();
						condsA.put(new Integer(288), new Integer(cId));
						ca = builder.getPersonCollection(condsA);
						it = ca.iterator();
						while (it.hasNext()) {
							int id = ((Integer)it.next()).intValue();
							ids.add(new Integer(id));
						}
						condsA.clear();
						condsA.put(new Integer(249), ids);
						condsA.put(new Integer(248), cForDelete);
						ca = builder.getCategoryObjectCollection(condsA);
						it = ca.iterator();
						while (it.hasNext()) {
							int id = ((Integer)it.next()).intValue();
							CategoryObject co = builder.getCategoryObject(id);
							co.remove();
							co.close();
						}
					}
					// Keys still in mm had no link yet. The text after the last underscore is the
					// category id, so c_17 creates a link from category 17 to this company with
					// status true. A key whose tail is not a number throws and leads to the
					// window-close page.
					it = mm.iterator();
					while (it.hasNext()) {
						String key = (String)it.next();
						int pos = key.lastIndexOf('_');
						if (pos >= 0) {
							key = key.substring(pos+1);
							CategoryObject co = builder.getCategoryObject();
							co.setCategoryId(Integer.parseInt(key));
							co.setObjectId(cId);
							co.setStatus(true);
							co.storeAndClose();
						}
					}
					return "/abWinClose.jsp";
				} catch (Exception e) {
                    e.printStackTrace();
					return "/abWinClose.jsp";
				}
			} else {
				// Error path: the submitted values are copied into a fresh bean so the form shows
				// what was typed. Integer.parseInt of the id is outside any try here, so this path
				// needs a numeric id.
				req.setAttribute("error", "name.missing");
				cz.zenvovan.helpdesk.beans.CompanyBean cb = new cz.zenvovan.helpdesk.beans.CompanyBean();
				cb.setId(Integer.parseInt(ctId));
				for (int i = 0; i < cParams.length; i++) {
					try {
						BeanUtils.setProperty(cb, cParams[i], req.getParameter(cParams[i]));
					} catch (Exception e) {
						log.error("Cannot set property " + cParams[i]);
					}
				}
				req.setAttribute("type", "update");
				req.setAttribute("data", cb);
				// The checked state is rebuilt from the submitted keys alone; each bean's objectId
				// carries the category id, the same number used as the map key.
				HashMap hm = new HashMap();
				it = mm.iterator();
				while (it.hasNext()) {
					String key = (String)it.next();
					int pos = key.lastIndexOf('_');
					if (pos >= 0) {
						key = key.substring(pos+1);
						CategoryObjectBean co = new CategoryObjectBean();
						co.setObjectId(Integer.parseInt(key));
						co.setStatus(true);
						hm.put(new Integer(co.getObjectId()), co);
					}
				}
				req.setAttribute("objCategories", hm);
				return "/abEditCompany.jsp";
			}
			
	    }

	    /**
	     * Creates a company for the logged user's customer, or shows the create form. A type
	     * parameter marks the first opening of the form, which suppresses the name.missing error
	     * and the copying of fields. Otherwise an empty name redisplays the form with the entered
	     * values and checked categories. On success the links are built from the c_ keys as in
	     * doUpdateCompany.
	     */
	    public String doCreateCompany() {
	    	if (!al.isAbCreate()) return null;
	    	Map m = req.getParameterMap();
	    	Set k = m.keySet();
	    	Set mm = new HashSet();
	    	Iterator it2 = k.iterator();
	    	while (it2.hasNext()) {
	    		String key = (String)it2.next();
	    		if (key.startsWith("c_")) mm.add(key);
	    	}
			int customerID = logged.getCustomerId();
			Map<Integer,String> conds = new HashMap<Integer,String>();
			conds.put(new Integer(289), String.valueOf(customerID));
			Collection c = builder.getCategoryTypeCollection(conds);
			Vector v = new Vector();
			Iterator it = c.iterator();
			while (it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				CategoryType ct = builder.getCategoryType(id);
				v.add(ct.getAsBean());
				ct.close();
			}
			Collections.sort(v);
			req.setAttribute("categories", v);
	    	String name = req.getParameter("name");
			boolean first = false;
	    	// A type parameter with any value counts as the first opening.
	    	if (req.getParameter("type") != null) first = true;
			// Only a non-empty name stores the company; an empty string counts as missing.
			if (name != null && name.length() > 0) {
				cz.zenvovan.helpdesk.middle.Company ct = builder.getCompany();
				// The customer id comes from the session user, never from the request, so the new
				// company belongs to the caller's customer.
				ct.setCustomerId(customerID);
				for (int i = 0; i < cParams.length; i++) {
					try {
						// Here a property that cannot be set is logged and skipped, and the
						// company is still stored.
						BeanUtils.setProperty(ct, cParams[i], req.getParameter(cParams[i]));
					} catch (Exception e) {
						log.error("Cannot set property " + cParams[i]);
					}
				}
				ct.storeAndClose();
				// The new id is read after storeAndClose and becomes the object id of every link
				// created below.
				int cId = ct.getComponentId();
				conds.clear();
				conds.put(new Integer(249), String.valueOf(cId));
				// Any links already recorded under the new id are first matched against the
				// checked boxes: kept if checked, removed otherwise.
				c = builder.getCategoryObjectCollection(conds);
				it = c.iterator();
				while (it.hasNext()) {
					int id = ((Integer)it.next()).intValue();
					CategoryObject co = builder.getCategoryObject(id);
					if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
						co.setStatus(true);
						mm.remove("c_" + String.valueOf(co.getCategoryId()));
						co.storeAndClose();
					} else {
						mm.remove("c_" + String.valueOf(co.getCategoryId()));
						co.remove();
						co.close();
					}
				}
				// The remaining keys become new links with status true; e.g. c_3 creates a link
				// for category 3.
				it = mm.iterator();
				while (it.hasNext()) {
					String key = (String)it.next();
					int pos = key.lastIndexOf('_');
					if (pos >= 0) {
						key = key.substring(pos+1);
						CategoryObject co = builder.getCategoryObject();
						co.setCategoryId(Integer.parseInt(key));
						co.setObjectId(cId);
						co.setStatus(true);
						co.storeAndClose();
					}
				}
				return "/abWinClose.jsp";
			} else {
				cz.zenvovan.helpdesk.beans.CompanyBean cb = new cz.zenvovan.helpdesk.beans.CompanyBean();
				if (!first) {
					req.setAttribute("error", "name.missing");
					for (int i = 0; i < cParams.length; i++) {
						try {
							BeanUtils.setProperty(cb, cParams[i], req.getParameter(cParams[i]));
						} catch (Exception e) {
							log.error("Cannot set property " + cParams[i]);
						}
					}
				}
				req.setAttribute("type", "create");
				req.setAttribute("data", cb);
				HashMap hm = new HashMap();
				it = mm.iterator();
				while (it.hasNext()) {
					String key = (String)it.next();
					int pos = key.lastIndexOf('_');
					if (pos >= 0) {
						key = key.substring(pos+1);
						CategoryObjectBean co = new CategoryObjectBean();
						co.setObjectId(Integer.parseInt(key));
						co.setStatus(true);
						hm.put(new Integer(co.getObjectId()), co);
					}
				}
				req.setAttribute("objCategories", hm);
				return "/abEditCompany.jsp";
			}
			
	    }

        /**
         * Prepares the address edit form: the customer's category types, the address bean with
         * type update, and objCategories built from the company's links and then the address's own
         * links. The address's links are put second, so for the same category id they replace the
         * company's entry. An address whose company is not the user's, a null address or a bad id
         * leads to the window-close page.
         */
        public String doShowDetailAddressForUpdate() {
        	if (!al.isAbRead()) return null;
            int customerID = logged.getCustomerId();
            Map<Integer,String> conds = new HashMap<Integer,String>();
            conds.put(new Integer(289), String.valueOf(customerID));
            Collection c = builder.getCategoryTypeCollection(conds);
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                CategoryType ct = builder.getCategoryType(id);
                v.add(ct.getAsBean());
                ct.close();
            }
            Collections.sort(v);
            req.setAttribute("categories", v);
            String ctId = req.getParameter("id");
            int cId = -1;
            try {
                cId = Integer.parseInt(ctId);
                Address ct = builder.getAddress(cId);
                // An address is owned through its company.
                if (!ownsCompany(ct.getCompanyId())) {
                    ct.close();
                    return "/abWinClose.jsp";
                }
                AddressBean cb = ct.getAsBean();
                req.setAttribute("data", cb);
        		req.setAttribute("type", "update");
        		
        		conds.clear();
        		conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                c = builder.getCategoryObjectCollection(conds);
                HashMap hm = new HashMap();
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    hm.put(new Integer(co.getCategoryId()), co.getAsBean());
                    co.close();
                }
                conds.clear();
                conds.put(new Integer(249), ctId);
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    hm.put(new Integer(co.getCategoryId()), co.getAsBean(true));
                    co.close();
                }
        		req.setAttribute("objCategories", hm);
                
                ct.close();
                return "/abEditAddress.jsp";
            } catch (Exception e) {
                return "/abWinClose.jsp";
            }
        }
        
        /**
         * Shows one address with its effective categories. The company's categories are taken
         * first; then each address link with status true adds its category, and each with status
         * false removes it. For example, a company with categories 3 and 5 and an address with
         * links 5 false and 7 true give categories 3 and 7.
         */
        public String doShowDetailAddress() {
        	if (!al.isAbRead()) return null;
            String ctId = req.getParameter("id");
            int cId = -1;
            try {
                cId = Integer.parseInt(ctId);
                Address ct = builder.getAddress(cId);
                if (!ownsCompany(ct.getCompanyId())) {
                    ct.close();
                    return "/abWinClose.jsp";
                }
                AddressBean cb = ct.getAsBean();
                req.setAttribute("data", cb);
                
                // Keyed by category type id, so a category appears once however many links name
                // it.
                TreeMap tm = new TreeMap();
                HashMap conds = new HashMap();
                conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                Collection c = builder.getCategoryObjectCollection(conds);
                Iterator it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    CategoryType ctb = builder.getCategoryType(co.getCategoryId());
                    co.close();
                    tm.put(new Integer(ctb.getComponentId()), ctb.getAsBean(true));
                    ctb.close();
                }
                

                conds = new HashMap();
                conds.put(new Integer(249), ctId);
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    if (co.isStatus()) {
                        CategoryType ctb = builder.getCategoryType(co.getCategoryId());
                        ctb.close();
                        tm.put(new Integer(ctb.getComponentId()), ctb.getAsBean());
                    } else {
                        // A status-false link takes a company category away for this address.
                        tm.remove(new Integer(co.getCategoryId()));
                    }
                    co.close();
                }
                // The values are copied into a Vector and sorted by the beans' own order before
                // they go to the JSP.
                Vector vc = new Vector(tm.values());
                Collections.sort(vc);
                req.setAttribute("categories", vc);
                
                
                ct.close();
                return "/abAddress.jsp";
            } catch (Exception e) {
                return "/abWinClose.jsp";
            }
        }

        /**
         * Deletes an address and its links, then redirects to its company's detail page. Ownership
         * is checked only when the address exists; a missing or non-numeric id lands in the catch
         * and shows the company list.
         */
        public String doDeleteAddress() {
        	if (!al.isAbDelete()) return null;
            String ctId = req.getParameter("id");
            int cId = -1;
            int cid = -1;
            try {
                Address owner = builder.getAddress(Integer.parseInt(ctId));
                if (owner != null) {
                    boolean owned = ownsCompany(owner.getCompanyId());
                    owner.close();
                    if (!owned) return doShowCompany();
                }
            	HashMap conds = new HashMap();
            	conds.put(new Integer(249), ctId);
            	Collection c = builder.getCategoryObjectCollection(conds);
            	Iterator it = c.iterator();
            	while (it.hasNext()) {
            		int id = ((Integer)it.next()).intValue();
            		CategoryObject ct = builder.getCategoryObject(id);
            		ct.remove();
            		ct.close();
            	}
                cId = Integer.parseInt(ctId);
                // The address is fetched again by id for removal, and its company id is kept for
                // the redirect.
                Address ct = builder.getAddress(cId);
                if (ct != null) {
                    cid = ct.getCompanyId();
                    ct.remove();
                    ct.close();
                }
            } catch (Exception e) {
                return doShowCompany();
            }
            // If no address was found, cid stays -1 and the redirect carries id=-1.
            return "RAB?action=ShowDetailCompany&id=" + cid;
        }

        /**
         * Saves an edited address and its category overrides. An address keeps links with an
         * explicit status: a checked box sets its link true, an unchecked one sets it false, and
         * no address link is removed here. The set s records categories that already have an
         * address link, so the company pass below adds no second one. A missing street redisplays
         * the form with street.missing.
         */
        public String doUpdateAddress() {
        	if (!al.isAbEdit()) return null;
            Map m = req.getParameterMap();
            Set k = m.keySet();
            Set mm = new HashSet();
            Iterator it2 = k.iterator();
            while (it2.hasNext()) {
                String key = (String)it2.next();
                if (key.startsWith("c_")) mm.add(key);
            }
            int customerID = logged.getCustomerId();
            Map<Integer,String> conds = new HashMap<Integer,String>();
            conds.put(new Integer(289), String.valueOf(customerID));
            Collection c = builder.getCategoryTypeCollection(conds);
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                CategoryType ct = builder.getCategoryType(id);
                v.add(ct.getAsBean());
                ct.close();
            }
            Collections.sort(v);
            req.setAttribute("categories", v);
            String ctId = req.getParameter("id");
            String street = req.getParameter("street");
            if (street != null && street.length() > 0) {
                int cId = -1;
                try {
                    // A failed parse or a missing address throws into the catch, and the
                    // window-close page is returned.
                    cId = Integer.parseInt(ctId);
                    Address ct = builder.getAddress(cId);
                    if (!ownsCompany(ct.getCompanyId())) {
                        ct.close();
                        return "/abWinClose.jsp";
                    }
                    for (int i = 0; i < aParams.length; i++) {
                        BeanUtils.setProperty(ct, aParams[i], req.getParameter(aParams[i]));
                    }
                    ct.storeAndClose();
                    
                    Set s = new HashSet();
                    conds.clear();
                    conds.put(new Integer(249), String.valueOf(cId));
                    c = builder.getCategoryObjectCollection(conds);
                    it = c.iterator();
                    while (it.hasNext()) {
                        int id = ((Integer)it.next()).intValue();
                        CategoryObject co = builder.getCategoryObject(id);
                        // For an existing address link, a checked category is turned on if it was
                        // off and an unchecked one is turned off if it was on; the link is stored
                        // only when its status changes.
                        if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
                            mm.remove("c_" + String.valueOf(co.getCategoryId()));
                            if (!co.isStatus()) {
                                co.setStatus(true);
                                co.storeAndClose();
                            } else co.close();
                            s.add("c_" + String.valueOf(co.getCategoryId()));
                        } else {
                            if (co.isStatus()) {
                                co.setStatus(false);
                                co.storeAndClose();
                            } else co.close();
                            s.add("c_" + String.valueOf(co.getCategoryId()));
                        }
                    }

                    // Pass over the company's active categories. One that is checked, or already
                    // overridden, needs no new link; one left unchecked gets a new status-false
                    // address link and stops counting for this address. E.g. company category 4,
                    // no address link and no c_4 sent: a link (4, this address, false) is created.
                    conds.clear();
                    conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                    c = builder.getCategoryObjectCollection(conds);
                    it = c.iterator();
                    while (it.hasNext()) {
                        int id = ((Integer)it.next()).intValue();
                        CategoryObject co = builder.getCategoryObject(id);
                        if (co.isStatus()) {
                            if (mm.contains("c_" + String.valueOf(co.getCategoryId()))
                            		|| s.contains("c_" + String.valueOf(co.getCategoryId()))) {
                                mm.remove("c_" + String.valueOf(co.getCategoryId()));
                                s.remove("c_" + String.valueOf(co.getCategoryId()));
                            } else {
                                CategoryObject coo = builder.getCategoryObject();
                                coo.setCategoryId(co.getCategoryId());
                                coo.setObjectId(cId);
                                coo.setStatus(false);
                                coo.storeAndClose();
                                mm.remove("c_" + String.valueOf(co.getCategoryId()));
                            }
                        }
                        co.close();
                    }
                    
                    
                    // The remaining keys are categories that neither the company nor the address
                    // had; each gets a new status-true address link.
                    it = mm.iterator();
                    while (it.hasNext()) {
                        String key = (String)it.next();
                        int pos = key.lastIndexOf('_');
                        if (pos >= 0) {
                            key = key.substring(pos+1);
                            CategoryObject co = builder.getCategoryObject();
                            co.setCategoryId(Integer.parseInt(key));
                            co.setObjectId(cId);
                            co.setStatus(true);
                            co.storeAndClose();
                        }
                    }
                    return "/abWinClose.jsp";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "/abWinClose.jsp";
                }
            } else {
                // Same error path as for companies; parseInt of the id is not caught here, so the
                // id must be numeric.
                req.setAttribute("error", "street.missing");
                AddressBean cb = new AddressBean();
                cb.setId(Integer.parseInt(ctId));
                for (int i = 0; i < aParams.length; i++) {
                    try {
                        BeanUtils.setProperty(cb, aParams[i], req.getParameter(aParams[i]));
                    } catch (Exception e) {
                        log.error("Cannot set property " + aParams[i]);
                    }
                }
                req.setAttribute("type", "update");
                req.setAttribute("data", cb);
                HashMap hm = new HashMap();
                it = mm.iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    int pos = key.lastIndexOf('_');
                    if (pos >= 0) {
                        key = key.substring(pos+1);
                        CategoryObjectBean co = new CategoryObjectBean();
                        co.setObjectId(Integer.parseInt(key));
                        co.setStatus(true);
                        hm.put(new Integer(co.getObjectId()), co);
                    }
                }
                req.setAttribute("objCategories", hm);
                return "/abEditAddress.jsp";
            }
            
        }

        /**
         * Creates an address under the company given by the cid parameter, or shows the create
         * form. An atype parameter marks the first opening: the company's links are then preloaded
         * as objCategories so the form starts with the company's categories checked, and no error
         * is set. A non-numeric cid leads to the window-close page.
         */
        public String doCreateAddress() {
        	if (!al.isAbCreate()) return null;
            Map m = req.getParameterMap();
            Set k = m.keySet();
            Set mm = new HashSet();
            Iterator it2 = k.iterator();
            while (it2.hasNext()) {
                String key = (String)it2.next();
                if (key.startsWith("c_")) mm.add(key);
            }
            int customerID = logged.getCustomerId();
            Map<Integer,String> conds = new HashMap<Integer,String>();
            conds.put(new Integer(289), String.valueOf(customerID));
            Collection c = builder.getCategoryTypeCollection(conds);
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                CategoryType ct = builder.getCategoryType(id);
                v.add(ct.getAsBean());
                ct.close();
            }
            Collections.sort(v);
            req.setAttribute("categories", v);
            String ctId = req.getParameter("cid");
            int companyId = -1;
            try {
                // The company id comes from cid, not from id; without a numeric cid nothing is
                // created or shown.
                companyId = Integer.parseInt(ctId);
            } catch (Exception e) {
                return "/abWinClose.jsp";
            }
            String street = req.getParameter("street");
            boolean first = false;
            if (req.getParameter("atype") != null) {
                first = true;
                conds.clear();
                conds.put(new Integer(249), String.valueOf(companyId));
                c = builder.getCategoryObjectCollection(conds);
                HashMap hm = new HashMap();
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    hm.put(new Integer(co.getCategoryId()), co.getAsBean());
                    co.close();
                }
                req.setAttribute("objCategories", hm);
            }
            if (street != null && street.length() > 0) {
                Address ct = builder.getAddress();
                // The company id from cid is set before the fields are copied.
                ct.setCompanyId(companyId);
                for (int i = 0; i < aParams.length; i++) {
                    try {
                        BeanUtils.setProperty(ct, aParams[i], req.getParameter(aParams[i]));
                    } catch (Exception e) {
                        log.error("Cannot set property " + aParams[i]);
                    }
                }
                // Address fields are stored before any link is written; the new id below is read
                // after this call.
                ct.storeAndClose();
                int cId = ct.getComponentId();
                // Links already stored under the new id are kept if checked and removed otherwise,
                // as for a new company.
                conds.clear();
                conds.put(new Integer(249), String.valueOf(cId));
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
                        co.setStatus(true);
                        mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        co.storeAndClose();
                    } else {
                        mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        co.remove();
                        co.close();
                    }
                }

                // As in doUpdateAddress, a company category that is checked needs no address link,
                // while one left unchecked is stored as a status-false override on the new
                // address.
                conds.clear();
                conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    if (co.isStatus()) {
                        if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
                            mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        } else {
                            CategoryObject coo = builder.getCategoryObject();
                            coo.setCategoryId(co.getCategoryId());
                            coo.setObjectId(cId);
                            coo.setStatus(false);
                            coo.storeAndClose();
                            mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        }
                    }
                    co.close();
                }
                
                
                // Leftover keys become status-true links on the new address.
                it = mm.iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    int pos = key.lastIndexOf('_');
                    if (pos >= 0) {
                        key = key.substring(pos+1);
                        CategoryObject co = builder.getCategoryObject();
                        co.setCategoryId(Integer.parseInt(key));
                        co.setObjectId(cId);
                        co.setStatus(true);
                        co.storeAndClose();
                    }
                }
                return "/abWinClose.jsp";
            } else {
                AddressBean cb = new AddressBean();
                cb.setCompanyId(companyId);
                if (!first) {
                    req.setAttribute("error", "street.missing");
                    for (int i = 0; i < aParams.length; i++) {
                        try {
                            BeanUtils.setProperty(cb, aParams[i], req.getParameter(aParams[i]));
                        } catch (Exception e) {
                            log.error("Cannot set property " + aParams[i]);
                        }
                    }
                }
                req.setAttribute("type", "create");
                req.setAttribute("data", cb);
                // On the first opening objCategories already holds the company's links, so it is
                // rebuilt from the submitted keys only after a failed save.
                if (!first) {
                    HashMap hm = new HashMap();
                    it = mm.iterator();
                    while (it.hasNext()) {
                        String key = (String)it.next();
                        int pos = key.lastIndexOf('_');
                        if (pos >= 0) {
                            key = key.substring(pos+1);
                            CategoryObjectBean co = new CategoryObjectBean();
                            co.setObjectId(Integer.parseInt(key));
                            co.setStatus(true);
                            hm.put(new Integer(co.getObjectId()), co);
                        }
                    }
                    req.setAttribute("objCategories", hm);
                }
                return "/abEditAddress.jsp";
            }
            
        }

        /**
         * Prepares the person edit form the same way as doShowDetailAddressForUpdate: category
         * types, the person bean with type update, and objCategories from the company's links
         * overlaid by the person's own. Here the company entries are built with getAsBean(true)
         * and the person entries with getAsBean(), the reverse of the address form.
         */
        public String doShowDetailPersonForUpdate() {
        	if (!al.isAbRead()) return null;
            int customerID = logged.getCustomerId();
            Map<Integer,String> conds = new HashMap<Integer,String>();
            conds.put(new Integer(289), String.valueOf(customerID));
            Collection c = builder.getCategoryTypeCollection(conds);
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                CategoryType ct = builder.getCategoryType(id);
                v.add(ct.getAsBean());
                ct.close();
            }
            Collections.sort(v);
            req.setAttribute("categories", v);
            String ctId = req.getParameter("id");
            int cId = -1;
            try {
                cId = Integer.parseInt(ctId);
                Person ct = builder.getPerson(cId);
                if (!ownsCompany(ct.getCompanyId())) {
                    ct.close();
                    return "/abWinClose.jsp";
                }
                PersonBean cb = ct.getAsBean();
                req.setAttribute("data", cb);
                req.setAttribute("type", "update");

                conds.clear();
                conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                c = builder.getCategoryObjectCollection(conds);
                HashMap hm = new HashMap();
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    // Company links go in first, so the person's links below overwrite entries
                    // with the same category id.
                    hm.put(new Integer(co.getCategoryId()), co.getAsBean(true));
                    co.close();
                }
                conds.clear();
                conds.put(new Integer(249), ctId);
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    hm.put(new Integer(co.getCategoryId()), co.getAsBean());
                    co.close();
                }
                req.setAttribute("objCategories", hm);
                
                ct.close();
                return "/abEditPerson.jsp";
            } catch (Exception e) {
                return "/abWinClose.jsp";
            }
        }
        
        /**
         * Shows one person with effective categories: the company's categories, plus person links
         * with status true, minus person links with status false, sorted. A person of another
         * customer's company, a null person or a bad id leads to the window-close page.
         */
        public String doShowDetailPerson() {
        	if (!al.isAbRead()) return null;
            String ctId = req.getParameter("id");
            int cId = -1;
            try {
                cId = Integer.parseInt(ctId);
                Person ct = builder.getPerson(cId);
                if (!ownsCompany(ct.getCompanyId())) {
                    ct.close();
                    return "/abWinClose.jsp";
                }
                PersonBean cb = ct.getAsBean();
                req.setAttribute("data", cb);
                
                TreeMap tm = new TreeMap();
                HashMap conds = new HashMap();
                conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                Collection c = builder.getCategoryObjectCollection(conds);
                Iterator it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    CategoryType ctb = builder.getCategoryType(co.getCategoryId());
                    co.close();
                    tm.put(new Integer(ctb.getComponentId()), ctb.getAsBean(true));
                    ctb.close();
                }
                

                conds = new HashMap();
                conds.put(new Integer(249), ctId);
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    // A status-true link adds its category and a status-false link removes a
                    // company category, as for addresses.
                    if (co.isStatus()) {
                        CategoryType ctb = builder.getCategoryType(co.getCategoryId());
                        ctb.close();
                        tm.put(new Integer(ctb.getComponentId()), ctb.getAsBean());
                    } else {
                        tm.remove(new Integer(co.getCategoryId()));
                    }
                    co.close();
                }
                Vector vc = new Vector(tm.values());
                Collections.sort(vc);
                req.setAttribute("categories", vc);
                
                
                ct.close();
                return "/abPerson.jsp";
            } catch (Exception e) {
                return "/abWinClose.jsp";
            }
        }

        /**
         * Deletes a person and its links, then redirects to the detail page of its company. The
         * ownership check, the case of a missing person and the catch work as in doDeleteAddress.
         */
        public String doDeletePerson() {
        	if (!al.isAbDelete()) return null;
            String ctId = req.getParameter("id");
            int cId = -1;
            int cid = -1;
            try {
                Person owner = builder.getPerson(Integer.parseInt(ctId));
                if (owner != null) {
                    boolean owned = ownsCompany(owner.getCompanyId());
                    owner.close();
                    if (!owned) return doShowCompany();
                }
            	HashMap conds = new HashMap();
            	// The links are removed before the person itself, selected by the raw id string.
            	conds.put(new Integer(249), ctId);
            	Collection c = builder.getCategoryObjectCollection(conds);
            	Iterator it = c.iterator();
            	while (it.hasNext()) {
            		int id = ((Integer)it.next()).intValue();
            		CategoryObject ct = builder.getCategoryObject(id);
            		ct.remove();
            		ct.close();
            	}
                cId = Integer.parseInt(ctId);
                Person ct = builder.getPerson(cId);
                // cid takes the person's company id for the redirect; it stays -1 when no person
                // is found.
                if (ct != null) {
                    cid = ct.getCompanyId();
                    ct.remove();
                    ct.close();
                }
            } catch (Exception e) {
                return doShowCompany();
            }
            return "RAB?action=ShowDetailCompany&id=" + cid;
        }

        /**
         * Saves an edited person and its category overrides by the same rules as doUpdateAddress.
         * The surname is the required field; without it the form is shown again with
         * surname.missing.
         */
        public String doUpdatePerson() {
        	if (!al.isAbEdit()) return null;
            Map m = req.getParameterMap();
            Set k = m.keySet();
            Set mm = new HashSet();
            Iterator it2 = k.iterator();
            while (it2.hasNext()) {
                String key = (String)it2.next();
                if (key.startsWith("c_")) mm.add(key);
            }
            int customerID = logged.getCustomerId();
            Map<Integer,String> conds = new HashMap<Integer,String>();
            conds.put(new Integer(289), String.valueOf(customerID));
            Collection c = builder.getCategoryTypeCollection(conds);
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                CategoryType ct = builder.getCategoryType(id);
                v.add(ct.getAsBean());
                ct.close();
            }
            Collections.sort(v);
            req.setAttribute("categories", v);
            String ctId = req.getParameter("id");
            String surname = req.getParameter("surname");
            // Only a non-empty surname allows saving; anything else takes the error path below.
            if (surname != null && surname.length() > 0) {
                int cId = -1;
                try {
                    cId = Integer.parseInt(ctId);
                    Person ct = builder.getPerson(cId);
                    if (!ownsCompany(ct.getCompanyId())) {
                        ct.close();
                        return "/abWinClose.jsp";
                    }
                    for (int i = 0; i < pParams.length; i++) {
                        BeanUtils.setProperty(ct, pParams[i], req.getParameter(pParams[i]));
                    }
                    // Person fields are stored first, so a failure while the links are updated
                    // keeps the new field values.
                    ct.storeAndClose();
                    
                    Set s = new HashSet();
                    conds.clear();
                    conds.put(new Integer(249), String.valueOf(cId));
                    c = builder.getCategoryObjectCollection(conds);
                    it = c.iterator();
                    while (it.hasNext()) {
                        int id = ((Integer)it.next()).intValue();
                        CategoryObject co = builder.getCategoryObject(id);
                        if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
                            mm.remove("c_" + String.valueOf(co.getCategoryId()));
                            if (!co.isStatus()) {
                                co.setStatus(true);
                                co.storeAndClose();
                            } else co.close();
                            s.add("c_" + String.valueOf(co.getCategoryId()));
                        } else {
                            if (co.isStatus()) {
                                co.setStatus(false);
                                co.storeAndClose();
                            } else co.close();
                            s.add("c_" + String.valueOf(co.getCategoryId()));
                        }
                    }

                    // Company pass as in doUpdateAddress: company categories left unchecked become
                    // status-false person links.
                    conds.clear();
                    conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                    c = builder.getCategoryObjectCollection(conds);
                    it = c.iterator();
                    while (it.hasNext()) {
                        int id = ((Integer)it.next()).intValue();
                        CategoryObject co = builder.getCategoryObject(id);
                        if (co.isStatus()) {
                            if (mm.contains("c_" + String.valueOf(co.getCategoryId()))
                            		|| s.contains("c_" + String.valueOf(co.getCategoryId()))) {
                                mm.remove("c_" + String.valueOf(co.getCategoryId()));
                                s.remove("c_" + String.valueOf(co.getCategoryId()));
                            } else {
                                CategoryObject coo = builder.getCategoryObject();
                                coo.setCategoryId(co.getCategoryId());
                                coo.setObjectId(cId);
                                coo.setStatus(false);
                                coo.storeAndClose();
                                mm.remove("c_" + String.valueOf(co.getCategoryId()));
                            }
                        }
                        co.close();
                    }
                    
                    
                    // Leftover keys become status-true person links; e.g. c_12 links category 12
                    // to this person.
                    it = mm.iterator();
                    while (it.hasNext()) {
                        String key = (String)it.next();
                        int pos = key.lastIndexOf('_');
                        if (pos >= 0) {
                            key = key.substring(pos+1);
                            CategoryObject co = builder.getCategoryObject();
                            co.setCategoryId(Integer.parseInt(key));
                            co.setObjectId(cId);
                            co.setStatus(true);
                            co.storeAndClose();
                        }
                    }
                    return "/abWinClose.jsp";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "/abWinClose.jsp";
                }
            } else {
                req.setAttribute("error", "surname.missing");
                PersonBean cb = new PersonBean();
                // The id must be numeric on this path, as parseInt is not caught here.
                cb.setId(Integer.parseInt(ctId));
                for (int i = 0; i < pParams.length; i++) {
                    try {
                        BeanUtils.setProperty(cb, pParams[i], req.getParameter(pParams[i]));
                    } catch (Exception e) {
                        log.error("Cannot set property " + pParams[i]);
                    }
                }
                req.setAttribute("type", "update");
                req.setAttribute("data", cb);
                HashMap hm = new HashMap();
                it = mm.iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    int pos = key.lastIndexOf('_');
                    if (pos >= 0) {
                        key = key.substring(pos+1);
                        CategoryObjectBean co = new CategoryObjectBean();
                        co.setObjectId(Integer.parseInt(key));
                        co.setStatus(true);
                        hm.put(new Integer(co.getObjectId()), co);
                    }
                }
                req.setAttribute("objCategories", hm);
                return "/abEditPerson.jsp";
            }
            
        }

        /**
         * Creates a person under the company given by cid, or shows the create form, in the same
         * way as doCreateAddress. atype marks the first opening and preloads the company's links,
         * a non-empty surname is needed to store, and links are built from the c_ keys, with
         * company categories left unchecked saved as status-false overrides.
         */
        public String doCreatePerson() {
        	if (!al.isAbCreate()) return null;
            Map m = req.getParameterMap();
            Set k = m.keySet();
            Set mm = new HashSet();
            Iterator it2 = k.iterator();
            while (it2.hasNext()) {
                String key = (String)it2.next();
                if (key.startsWith("c_")) mm.add(key);
            }
            int customerID = logged.getCustomerId();
            Map<Integer,String> conds = new HashMap<Integer,String>();
            conds.put(new Integer(289), String.valueOf(customerID));
            Collection c = builder.getCategoryTypeCollection(conds);
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                int id = ((Integer)it.next()).intValue();
                CategoryType ct = builder.getCategoryType(id);
                v.add(ct.getAsBean());
                ct.close();
            }
            Collections.sort(v);
            req.setAttribute("categories", v);
            String ctId = req.getParameter("cid");
            int companyId = -1;
            try {
                companyId = Integer.parseInt(ctId);
            } catch (Exception e) {
                return "/abWinClose.jsp";
            }
            String surname = req.getParameter("surname");
            boolean first = false;
            // First opening of the form: the company's links are preloaded so its categories start
            // checked.
            if (req.getParameter("atype") != null) {
                first = true;
                conds.clear();
                conds.put(new Integer(249), String.valueOf(companyId));
                c = builder.getCategoryObjectCollection(conds);
                HashMap hm = new HashMap();
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    hm.put(new Integer(co.getCategoryId()), co.getAsBean());
                    co.close();
                }
                req.setAttribute("objCategories", hm);
            }
            if (surname != null && surname.length() > 0) {
                Person ct = builder.getPerson();
                ct.setCompanyId(companyId);
                for (int i = 0; i < pParams.length; i++) {
                    try {
                        BeanUtils.setProperty(ct, pParams[i], req.getParameter(pParams[i]));
                    } catch (Exception e) {
                        log.error("Cannot set property " + pParams[i]);
                    }
                }
                ct.storeAndClose();
                // The new person's id, read after storing, is the object id of every link created
                // below.
                int cId = ct.getComponentId();
                conds.clear();
                conds.put(new Integer(249), String.valueOf(cId));
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
                        co.setStatus(true);
                        mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        co.storeAndClose();
                    } else {
                        mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        co.remove();
                        co.close();
                    }
                }

                conds.clear();
                conds.put(new Integer(249), String.valueOf(ct.getCompanyId()));
                c = builder.getCategoryObjectCollection(conds);
                it = c.iterator();
                while (it.hasNext()) {
                    // A company category that is checked on the form needs no person link; one
                    // left unchecked gets a status-false override.
                    int id = ((Integer)it.next()).intValue();
                    CategoryObject co = builder.getCategoryObject(id);
                    if (co.isStatus()) {
                        if (mm.contains("c_" + String.valueOf(co.getCategoryId()))) {
                            mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        } else {
                            CategoryObject coo = builder.getCategoryObject();
                            coo.setCategoryId(co.getCategoryId());
                            coo.setObjectId(cId);
                            coo.setStatus(false);
                            coo.storeAndClose();
                            mm.remove("c_" + String.valueOf(co.getCategoryId()));
                        }
                    }
                    co.close();
                }
                
                
                it = mm.iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    int pos = key.lastIndexOf('_');
                    if (pos >= 0) {
                        key = key.substring(pos+1);
                        CategoryObject co = builder.getCategoryObject();
                        co.setCategoryId(Integer.parseInt(key));
                        co.setObjectId(cId);
                        co.setStatus(true);
                        co.storeAndClose();
                    }
                }
                return "/abWinClose.jsp";
            } else {
                PersonBean cb = new PersonBean();
                cb.setCompanyId(companyId);
                // After a failed save the entered values and checked boxes are kept with the error
                // surname.missing; on the first opening the bean stays empty except for the
                // company id.
                if (!first) {
                    req.setAttribute("error", "surname.missing");
                    for (int i = 0; i < pParams.length; i++) {
                        try {
                            BeanUtils.setProperty(cb, pParams[i], req.getParameter(pParams[i]));
                        } catch (Exception e) {
                            log.error("Cannot set property " + pParams[i]);
                        }
                    }
                }
                req.setAttribute("type", "create");
                req.setAttribute("data", cb);
                if (!first) {
                    HashMap hm = new HashMap();
                    it = mm.iterator();
                    while (it.hasNext()) {
                        String key = (String)it.next();
                        int pos = key.lastIndexOf('_');
                        if (pos >= 0) {
                            key = key.substring(pos+1);
                            CategoryObjectBean co = new CategoryObjectBean();
                            co.setObjectId(Integer.parseInt(key));
                            co.setStatus(true);
                            hm.put(new Integer(co.getObjectId()), co);
                        }
                    }
                    req.setAttribute("objCategories", hm);
                }
                return "/abEditPerson.jsp";
            }
            
        }

	}
}
