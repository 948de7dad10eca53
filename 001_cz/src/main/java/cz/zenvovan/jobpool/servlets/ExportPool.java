/*
 * Returns one job pool's settings as XML: a root Pool element carrying an ID attribute, with one
 * child PoolFeatures that holds one element per setting. The id parameter selects the pool through
 * TaskpoolLowLevelDomain's Jobpools. The session must hold both a user and an AccessList, and the
 * list must be admin or have a positive customer equal to the pool's customer id. GET and POST
 * share process, which catches every exception and only prints its stack trace, so a bad id or a
 * refused check ends with a response that has a content type but no body.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import eu.peeranha.xml.FormattedXml;

import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportPool extends HttpServlet {
						
	public ExportPool() {
		super();
	}    

	public synchronized void init() {
		
	}

	public synchronized void destroy() {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
			process(request,response);
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
			process(request,response);
	}

 	protected void process(HttpServletRequest request, HttpServletResponse response)  {
		
		try {
			response.setContentType("text/xml;charset=UTF-8");
			PrintWriter pw = response.getWriter();
			
			// A missing or non-numeric id makes parseInt throw, and the catch below leaves the
			// response empty.
			int id = Integer.parseInt(request.getParameter("id"));

			// The whole document is built in memory and printed only at the end, so nothing is
			// written unless every field was added.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Pool");
			doc.appendChild(root);
			
			root.setAttribute("ID",String.valueOf(id));
			
			Element poolFeatures = doc.createElement("PoolFeatures");
			root.appendChild(poolFeatures);
			// From here root points at PoolFeatures, so every later element becomes its child and
			// not a child of Pool.
			root = poolFeatures;
			
			Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
			Jobpool jp = jps.getSmallJobpool(id);
			User logged = (User) request.getSession().getAttribute("user");
			AccessList al = (AccessList) request.getSession().getAttribute("access");
			// The pool is fetched before the check because the customer comparison needs its
			// customer id. && binds tighter than ||, so the test reads admin OR (customer > 0 AND
			// customer equals the pool's). Example: customer 7 against a pool of customer 7
			// passes, while customer 0 fails even for a pool of customer 0.
			if (logged == null || al == null || !(al.isAdmin() || al.getCustomer() > 0 && al.getCustomer() == jp.getCustomerId())) return;
			
			Element e;
			
			// Name, Logo and Date are added as the getter's string; the later fields go through
			// String.valueOf, so numbers and booleans appear as their decimal or true/false text.
			e = doc.createElement("Name");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(jp.getName()));

			e = doc.createElement("StatusID");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getStatusId())));
			
			e = doc.createElement("CustomerID");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getCustomerId())));
			
			e = doc.createElement("Logo");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(jp.getLogo()));

			e = doc.createElement("Date");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(jp.getDate()));
			
			e = doc.createElement("Type");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getType())));

			e = doc.createElement("Days");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getDays())));

			e = doc.createElement("Email");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getEmail())));

			e = doc.createElement("OwnNotifications");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isOwnnotif())));

			e = doc.createElement("NotificationType");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getNotifType())));

			e = doc.createElement("NotificationInterval");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getNotifInterval())));

			e = doc.createElement("NotificationStart");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getNotifStart())));

			e = doc.createElement("NotificationStop");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getNotifStop())));

			e = doc.createElement("PoolType");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isPoolType())));

			e = doc.createElement("InvoiceLoop");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isInvoiceLoop())));

			e = doc.createElement("CanBeAssigned");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isCanBeAssigned())));

			e = doc.createElement("CanBeTaken");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getCanBeTaken())));

			e = doc.createElement("ReturnTo");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getReturnTo())));

			e = doc.createElement("AutoArchive");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isAutoArchiv())));

			e = doc.createElement("PropDev");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getPropDev())));

			e = doc.createElement("PropDevS");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getPropDevS())));

			e = doc.createElement("PropZad");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.getPropZad())));

			e = doc.createElement("DevCanCreate");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isDevCanCreate())));

			e = doc.createElement("ShortLoop");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isShortLoop())));

			e = doc.createElement("SmCanCancel");
			root.appendChild(e);
			e.appendChild(doc.createTextNode(String.valueOf(jp.isSmCanCancel())));
			
			// print on an Object writes its toString, so the output is whatever FormattedXml
			// renders for the document.
			pw.print(new FormattedXml(doc));
			
		}catch(Exception e){
			// The trace goes to the server's standard error; no error status is set for the
			// client.
			e.printStackTrace();
		}
		

	} 
	
}
