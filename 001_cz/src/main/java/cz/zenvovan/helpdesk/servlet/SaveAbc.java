/*
 * Saves ABC scripts from a form and deletes them or starts their agents on GET requests, checking
 * that the logged user owns the session customer and that the component belongs to that customer.
 * A POST goes through process, which validates the form and builds a sendMail script from the
 * custom texts. It then stores the component and rebuilds the whole "AbcAgent" group in the
 * servlet context's AgentPool from every stored component. The builder field supplies the
 * components for all of these paths.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.agents.AbcAgent;
import cz.zenvovan.helpdesk.agents.AbcScriptAction;
import cz.zenvovan.helpdesk.agents.AbcScriptCondition;
import cz.zenvovan.helpdesk.agents.AgentGroup;
import cz.zenvovan.helpdesk.agents.AgentPool;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.handler.event.Event;
import cz.zenvovan.helpdesk.middle.AbcComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;

import de.belvotia.script.taskpool.ScriptFragment;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet pro ukládání skriptů pro ABC.
 */
public class SaveAbc extends HttpServlet {


	/**
	 * Továrna na komponenty Helpdesku.
	 */
	protected ComponentBuilder builder = HelpdeskFactory.newInstance()
			.getComponentBuilder();

	/**
	 * Metoda pro zpracování GET metody requestu (smazání ABC nebo spuštění agentů).
	 * 
	 * @param request
	 * @param response
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException {

		// Read before the action branches because every GET, including an empty or unknown action,
		// ends with a redirect to this value.
		String redirect = request.getParameter("redirect");

		String action = request.getParameter("action");
		// A missing action becomes empty so the equals tests below do not throw; such a request
		// only gets the redirect.
		if(action == null) {
			action = "";
		}

		if(action.equals("delete")) {
			HttpSession session = request.getSession();
			User logged = (User) session.getAttribute("user");
			Customer customer = (Customer) session.getAttribute("customer");
			// Deleting needs a logged user and a session customer whose own user is that same
			// user; otherwise the request goes to /index.do and nothing is touched.
			if (logged == null || customer == null || customer.getUser().getId() != logged.getId()) {
				RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
				try{
					rd.forward(request, response);
				}catch(IOException ex1){
					throw new ServletException(ex1.getMessage());
				}
				return;
			}
			int id = Integer.parseInt(request.getParameter("id"));
			// An id of 0 gives a fresh component from the no-argument builder call instead of
			// loading a stored one.
			AbcComponent comp = 
				(id == 0 ? builder.getAbcComponent() : builder.getAbcComponent(id));
			// Removal happens only when the component belongs to the logged user's customer, but
			// the component is closed either way.
			if (comp.getCustomer() == logged.getCustomerId())
				comp.remove();
			comp.close();
			try {
				response.getWriter().println("Deleted");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(action.equals("check")) {
			HttpSession session = request.getSession();
			AgentPool pool = 
				(AgentPool) session.getServletContext().getAttribute("AgentPool");

			final AgentGroup group = pool.getGroup("AbcAgent");
			if (group != null) {
				// The agents run on their own thread, so "Started" is written without waiting for
				// runAll to finish.
				new Thread(new Runnable() {
					public void run() {
						group.runAll();
					}
				}) .start ();
				try {
					response.getWriter().println("Started");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					response.getWriter().println("No agents defined");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached after either action, so the redirect follows text such as "Deleted" or "Started"
		// already written to the response.
		try {
			response.sendRedirect(redirect);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Metoda pro zpracování POST metody requestu.
	 * 
	 * @param req
	 * @param res
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException{
		process (req, res);
	}

	/**
	 * Metoda pro zpracování požadavku pro uložení skriptu.
	 * 
	 * @param request
	 * @param response
	 */
	protected void process (HttpServletRequest request, HttpServletResponse response)
	throws ServletException{
		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		Customer customer = (Customer) session.getAttribute("customer");

		if (logged == null || (logged != null && customer.getUser().getId() != logged.getId())) {
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
			try{
				rd.forward(request, response);
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
			return;
		}

		Map params = Event.loadRequestParameters(request);

		response.setContentType("text/plain;charset=UTF-8");

		String condition = (String) params.get("condition");
		String name = (String) params.get("cname");
		String custom1 = (String) params.get("custom1");
		String custom2 = (String) params.get("custom2");
		String custom3 = (String) params.get("custom3");
		String custom4 = (String) params.get("custom4");
		String custom5 = (String) params.get("custom5");
		String langId = (String) params.get("langId");
		boolean active = params.get("active").equals("0") ? true : false;
		// commentType and objectid must be present and numeric; otherwise parsing throws here,
		// before anything is stored.
		int commentType = Integer.parseInt(params.get("commentType").toString());

		int id = Integer.parseInt((String) params.get("objectid"));

		// cname, condition and custom1 to custom3 are required, while custom4 and custom5 may be
		// empty; when one is missing the form reopens with the entered values and an error key,
		// and nothing is saved.
		if(condition.length() == 0 || name.length() == 0 ||
				custom1.length() == 0 || custom2.length() == 0 || custom3.length() == 0) {
			try {
				// Values pass through removeSharp because a '#' in a URL starts the fragment and
				// would cut off every parameter after it.
				response.sendRedirect("../helpdesk/editAbc.jsp?id=" + id + "&cname=" + 
						removeSharp(name) + "&condition=" + removeSharp(condition) + "&custom1=" + removeSharp(custom1) +
						"&custom2=" + removeSharp(custom2) + "&custom3=" + removeSharp(custom3) +
						"&error=abc.error.missingValue");
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only the value "html" selects text/html; any other custom4 gives text/plain.
		String format = (custom4.equals("html") ? "text/html" : "text/plain");

		// Placeholders in custom1 are filled from getMapUsers(task), and those in custom2 and
		// custom3 from getMap(task), between '<#' and '>'. For example custom2 "Ticket <#id>"
		// becomes replacePlaceholders('Ticket <#id>', getMap(task), '<#', '>').
		String action = "sendMail('_', '_', " +
			"replacePlaceholders('" + replace(custom1) + "', getMapUsers(task), '<#', '>'), " +
			"replacePlaceholders('" + replace(custom2) + "', getMap(task), '<#', '>'), " +
			"replacePlaceholders('" + replace(custom3) + "', getMap(task), '<#', '>'), " +
				"'" + format + "', 'utf-8')";


		String redirect = (String) params.get("redirect");

		AbcComponent comp = 
			(id == 0 ? builder.getAbcComponent() : builder.getAbcComponent(id));
		// A stored component of another customer is closed and the request forwarded without
		// changes; id 0 always passes and creates a new component.
		if (id != 0 && comp.getCustomer() != logged.getCustomerId()) {
			comp.close();
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
			try{
				rd.forward(request, response);
			}catch(IOException ex1){
				throw new ServletException(ex1.getMessage());
			}
			return;
		}
		comp.setAction(action);
		comp.setCondition(condition);
		comp.setName(name);
		comp.setCustomer(logged.getCustomerId());
		comp.setTasks(new HashSet());
		// The metatags keep the raw form values; only the action script holds the escaped copies.
		comp.setMetatag(244, custom1);
		comp.setMetatag(245, custom2);
		comp.setMetatag(246, custom3);
		comp.setMetatag(247, custom4);
		comp.setMetatag(248, custom5);
		comp.setMetatag(326, langId);
		comp.setActive(active);
		comp.setCommentType(commentType);
		// Storing comes before the rebuild below, which reloads every component through the
		// builder.
		comp.storeAndClose();

		AgentPool agentPool = 
			(AgentPool) session.getServletContext().getAttribute("AgentPool");
		// Every save drops the whole group and registers an agent again for each stored component,
		// not only for the edited one.
		agentPool.stop();
		agentPool.removeGroup("AbcAgent");

		String scriptPath = session.getServletContext().getRealPath("/WEB-INF/sbs");
		File file = new File ( scriptPath + File.separator + "abclib.sbs");
		// The shared abclib.sbs library is used when present; otherwise conditions and actions
		// receive a null fragment.
		ScriptFragment sf = (file.isFile() ? new ScriptFragment(file) : null);

		Iterator iter = builder.getAbcCollection().iterator();
		int n = 0;
		while(iter.hasNext()) {
			AbcComponent c = 
				builder.getAbcComponent(((Integer)iter.next()).intValue());
			// A NumberFormatException while building one agent is logged and skipped so the other
			// components still get agents; each loaded component is closed either way.
			try {
				// Names are numbered from 1 in iteration order, so the third component gets
				// "AbcAgent3", and all of them share the group "AbcAgent".
				AbcAgent agent = new AbcAgent("AbcAgent" + (++n), "AbcAgent", c);
				agent.add(new AbcScriptCondition(c.getCondition(), sf));
				agent.add(new AbcScriptAction(c.getAction(), sf));
				agentPool.add(agent, c.getComponentId(), 3600000);
			} catch(NumberFormatException e) {
				System.out.println("ABC agent error: " + c.getComponentId());
				e.printStackTrace();
			}
			c.close();
		}

		try {
			response.getWriter().println("Saved");
			response.sendRedirect(redirect);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upraví text pro vložení do řetězce skriptu (escapuje apostrofy).
	 * @param str
	 * @return nahrazený string
	 */
	private String replace(String str){
		// Backslashes are doubled before apostrophes are escaped, so the backslashes added for
		// apostrophes are not doubled again; for example a\b it's becomes a\\b it\'s, ready for a
		// single-quoted script string.
		String result = str;
		result = result.replaceAll("\\\\", "\\\\\\\\");
		result = result.replaceAll("\"", "\\\"");
		result = result.replaceAll("'", "\\\\'");		//nahradi '
		return result; 
	}

	/**
	 * Nahrada Sharp.
	 * 
	 * @param str
	 * @return nahrazený string
	 */
	private String removeSharp(String str) {
		// Every '#' is replaced by the marker text, so the value survives inside a redirect URL.
		return str.replaceAll("#", ">>ReMoVeDsHaRp<<");
	}

}
