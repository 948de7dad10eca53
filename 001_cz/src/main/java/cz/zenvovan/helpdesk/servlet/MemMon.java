/*
 * Writes a plain-text listing of the attribute names in the caller's session, each prefixed S:,
 * and then those of the servlet context, prefixed A:. Each group ends with a # line giving its
 * count. GET and POST behave the same.
 */
package cz.zenvovan.helpdesk.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * Lists the attribute names of the session and of the servlet context.
 **/
public class MemMon extends HttpServlet 
{
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
	{
		process(request, response);
	} // doGet

	public void doPost(HttpServletRequest request, HttpServletResponse response) 
	{
		process(request, response);
	} // doPost

	protected synchronized void process(HttpServletRequest request, HttpServletResponse response) 
	{
		PrintWriter pw;
		try 
		{
			response.setContentType("text/plain;charset=UTF-8");
			pw = response.getWriter();
			// getSession() creates a session when none exists, so a new caller sees no S: lines
			// and a count of 0.
			Enumeration enm = request.getSession().getAttributeNames();
			int n = 0;
			while (enm.hasMoreElements()) 
			{
				String name = enm.nextElement().toString();
				pw.println("S: " + name);
				n++;
			}
			pw.println("# " + n);
			
			enm = request.getSession().getServletContext().getAttributeNames();
			n = 0;
			while (enm.hasMoreElements()) 
			{
				String name = enm.nextElement().toString();
				pw.println("A: " + name);
				n++;
			}
			pw.println("# " + n);
			
			pw.flush();
		} catch (IOException e) 
		{
			// Only an IOException is caught here, and its stack trace goes to standard error.
			e.printStackTrace();
		}
	}
}
