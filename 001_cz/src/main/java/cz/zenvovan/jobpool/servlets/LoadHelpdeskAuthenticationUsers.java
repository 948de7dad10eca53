/*
 * Answers a user lookup for a logged-in session with an XML list of helpdesk users that match a
 * query, taken from LDAP or from the database as chosen by the "helpdeskAuthentication" value for
 * the given pool id. Each input is read from a request parameter and, if that is absent, from a
 * request attribute of the same name. Every user becomes one "user" element with escaped
 * attributes inside a "root" element.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.access.DB;
import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.jobpool.beans.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoadHelpdeskAuthenticationUsers extends HttpServlet {
	
	public LoadHelpdeskAuthenticationUsers() {
	}

	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
	       
		HttpSession httpSession = httpServletRequest.getSession();
		
        httpServletRequest.setCharacterEncoding("UTF-8");
        httpServletResponse.setContentType("text/xml;charset=UTF-8");
		
    	// only for logged users
    	User logged = (User) httpSession.getAttribute("user");
    	// Without a logged-in user the response is left empty.
    	if (logged == null) return;
    	PrintWriter pw = httpServletResponse.getWriter();
    	
    	// The parameter takes precedence; the attribute is read only when the parameter is absent.
    	String query = httpServletRequest.getParameter("query") == null ? httpServletRequest.getAttribute("query").toString() : httpServletRequest.getParameter("query");

		// The query is re-decoded from its ISO-8859-1 bytes with the platform charset and replaced
		// only if its length changes. For example, with a UTF-8 platform, "é" misread as the two
		// characters "Ã©" becomes one character again.
		String newQuery = new String(query.getBytes("ISO-8859-1"));

		if (newQuery.length() != query.length()) {
			query = newQuery;
		}

    	String authenticationIdent = httpServletRequest.getParameter("helpdeskAuthentication") == null ? httpServletRequest.getAttribute("helpdeskAuthentication").toString() : httpServletRequest.getParameter("helpdeskAuthentication");
    	String poolId = httpServletRequest.getParameter("jobpoolid") == null ? httpServletRequest.getAttribute("jobpoolid").toString() : httpServletRequest.getParameter("jobpoolid");
    	
    	StringBuffer req = new StringBuffer();
    	
		req.append("<root>");
		
		List<HelpdeskUser> users = new ArrayList<HelpdeskUser>();
		
		// Any other authentication value leaves the list empty, and so does a database failure, so
		// the reply is just "<root></root>".
		if (authenticationIdent.equalsIgnoreCase("ldap")) {
			
			LDAP ldap = new LDAP(Integer.valueOf(poolId));
			users = ldap.list(query);
		
		} else if (authenticationIdent.equalsIgnoreCase("database")) {
			
			DB db = new DB(Integer.valueOf(poolId));
			try {
				users = db.list(query);
			}
			catch (Exception exception) {
				users = new ArrayList<HelpdeskUser>();
			}
			
		}
		
		
		for (HelpdeskUser m : users) {

    		req.append("<user ");
    		req.append("username=\"" + escapeXml(m.getFullname()) + "\" ");
    		req.append("userid=\"" + escapeXml(m.getUsername()) + "\" ");
    		req.append("company=\"" + escapeXml(m.getCompany()) + "\" ");
    		req.append("email=\"" + escapeXml(m.getEmail()) + "\" ");
    		req.append("phone=\"" + escapeXml(m.getPhone()) + "\" ");
    		req.append("note=\"" + escapeXml(m.getNote()) + "\"");
    		req.append("/>");

		}
		
        req.append("</root>");
        pw.print(req);
    }

	// escapes a value for use inside an XML attribute; null is written as "null"
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Apostrophes are escaped as well, so a value is safe inside either kind of
				// attribute quote.
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

}
