/*
 * Renders job statistics as an HTML fragment for the logged-in user in the session. Each input is
 * read from the request parameter of the same name. When that parameter is absent, it falls back
 * to a request attribute, so the servlet works both for direct calls and for forwards that set
 * attributes. The parsed field ids, archive flag, filter and role go to the domain's statistics
 * lookup. The resulting XML is turned into HTML by the statistics.xsl stylesheet and written
 * straight to the response.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.servlet.SBScript;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class AjaxHtmlStatistics extends HttpServlet {
	private static final String DYNAMIC_FIELD_IDS = "dynamicFieldIds";
	private static final String USE_ARCHIVE = "useArchive";
	private static final String WHERE = "where";
	private static final String ROLE = "role";

	private static Logger log = Logger.getLogger(SaveJobNameServlet.class);
	
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		process(httpServletRequest, httpServletResponse);
	}   	  	    

	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		process(httpServletRequest, httpServletResponse);
	}

	protected void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {		
		HttpSession httpSession = httpServletRequest.getSession();
		httpServletRequest.setCharacterEncoding("UTF-8");
		httpServletResponse.setContentType("text/html;charset=UTF-8");

		// Without a user in the session the method returns with an empty body, although the
		// content type has already been set.
		User logged = (User)httpSession.getAttribute("user");
		if(logged == null) {
			return;
		}

		PrintWriter pw = httpServletResponse.getWriter();
		String dynamicFieldIdsString = String.valueOf(httpServletRequest.getParameter(DYNAMIC_FIELD_IDS) == null ? httpServletRequest.getAttribute(DYNAMIC_FIELD_IDS) : httpServletRequest.getParameter(DYNAMIC_FIELD_IDS));
		// Strips the square brackets, so a list printed as "[3, 7]" becomes "3, 7". The loop then
		// splits and trims this into the ids 3 and 7.
		dynamicFieldIdsString = dynamicFieldIdsString.replaceAll("[\\[\\]]","");
		List<Integer> dynamicFieldIds = new ArrayList<Integer>();
		if(!Utils.isEmpty(dynamicFieldIdsString)) {
			String[] idArr = dynamicFieldIdsString.split(",");
			for(String idStr : idArr) {
				dynamicFieldIds.add(Integer.valueOf(idStr.trim()));
			}
		}
		// useArchive and role must be integers. A non-numeric value makes parseInt throw a
		// NumberFormatException before anything is written.
		Integer useArchive = Integer.parseInt(String.valueOf(httpServletRequest.getParameter(USE_ARCHIVE) == null ? httpServletRequest.getAttribute(USE_ARCHIVE) : httpServletRequest.getParameter(USE_ARCHIVE)));
		String where = String.valueOf(httpServletRequest.getParameter(WHERE) == null ? httpServletRequest.getAttribute(WHERE) : httpServletRequest.getParameter(WHERE));
		Integer role = Integer.parseInt(String.valueOf(httpServletRequest.getParameter(ROLE) == null ? httpServletRequest.getAttribute(ROLE) : httpServletRequest.getParameter(ROLE)));

		String xmlStatictics = TaskpoolLowLevelDomain.getInstance().getJobs().getStatistics(logged, dynamicFieldIds, useArchive, where).getStaticticsXml(role);

		Transformer t;
		try {
			// Failures in loading the stylesheet or in the transformation are only logged, so the
			// client may get an empty or partial body.
			t = SBScript.getTransformer(getServletContext(), "statistics.xsl");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new StreamSource(new StringReader(xmlStatictics)), new StreamResult(pw));
		} catch (Exception e) {
			log.error(e, e);
		}
	}
}
