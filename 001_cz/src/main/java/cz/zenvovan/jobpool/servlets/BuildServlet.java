/*
 * Serves a rebuild page. Without a start parameter it prints a link back to itself carrying
 * start=start. With that parameter it runs the script at WEB-INF/build/build under /bin/sh and
 * echoes the script's error output and standard output into the HTML response. The script runs
 * only when the session attribute access holds an AccessList whose isAdmin is true; otherwise the
 * request is forwarded to login.jsp. The script's output is captured in temporary files, read back
 * only after the process ends, and then deleted.
 */
package cz.zenvovan.jobpool.servlets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cz.zenvovan.jobpool.beans.AccessList;

public class BuildServlet extends HttpServlet {  
	
    public void doGet(HttpServletRequest request,  
                      HttpServletResponse response)  
        throws ServletException, IOException  
    {  
      AccessList al = (AccessList)request.getSession().getAttribute("access");
      // Only the run branch is checked, so a request without start shows the link page whether or
      // not a session attribute exists. The return after forward stops anything more being written
      // after the forwarded page.
      if (request.getParameter("start") != null && (al == null || !al.isAdmin())) {
          getServletContext().getRequestDispatcher("/login.jsp").forward(request, response);
          return;
      }
      PrintWriter out;  
  
      // write the data of the response  
      out = response.getWriter();  
      out.println("<html>");  
      out.println("<body>");
      out.println("<center>");      
    
      if(request.getParameter("start")==null){  
          out.println("<html>");  
          out.println("<body>");
          out.println("<center>");
          
          out.println("<h1>build request</h1>" +  
                 "<br />");
          out.println("After calling following link, taskpool will be rebuilded." +  
                 "<br /><br />");
          out.println("<a href=\"./rebuild.html?start=start\">rebuild taskpool</a>");
      }else{
    	  StringBuffer cmd= new StringBuffer();
    	  StringBuffer echo= new StringBuffer();
    	  
    	  	try {
        	  	String relativePath = "WEB-INF/build/build";
        	  	// If the container cannot map the path to the filesystem, getRealPath returns
        	  	// null. The null then reaches the ProcessBuilder argument array, start throws, and
        	  	// control lands in the catch below.
        	  	String absolutePath = getServletContext().getRealPath(relativePath);
        	  	
            	System.out.println(absolutePath);
            	out.println("<h1>build response</h1>" +  
	          	               "<br />");
            	out.println("<a href=\"./rebuild.html\">back to the main</a><br />");      
            	out.println("jdem na to<br/>");
            	// cmd is only printed to the console; the process is started from its own argument
            	// array.
            	cmd.append("/bin/sh ");
            	cmd.append(absolutePath);
            	System.out.println(cmd.toString());
				// its output goes to files: a pipe that nobody reads would stop a script that prints much
				File err = File.createTempFile("build", ".err");
				File std = File.createTempFile("build", ".out");
				Process proc = new ProcessBuilder(new String[] {"/bin/sh", absolutePath}).redirectError(err).redirectOutput(std).start();
				out.println("Absolut path to the build script: <b>");
				out.println(absolutePath);
				out.println("</b></br>");		

				out.println("");
				// The request thread blocks here until the script exits, so both files hold the
				// complete output when they are read.
				proc.waitFor();
           		// Error output is listed before standard output. vypisStream closes each
           		// FileInputStream through its reader, which lets the files be deleted afterwards.
           		vypisStream(out, new FileInputStream(err));          		
				out.println("konec proc error stream<br />");
				vypisStream(out, new FileInputStream(std));
				out.println("konec proc input stream<br />");
				err.delete();
				std.delete();

				
    		} catch (Exception e) {
        		// A failing start, a failing file read or an interrupted wait all end here; only
        		// the message is printed, and the page is then closed as normal.
        		out.println(e.getMessage());
    		}
				  
    	  out.println("");  
    	  out.println("</center>");  
    	  out.println("</body></html>");  
      }  
    }  
    
    /**
     * Copies the stream line by line into the page, writing a br after each line read in the loop,
     * and closes the reader, which also closes the given stream.
     */
    private void vypisStream(PrintWriter out, InputStream io) throws IOException{		
		BufferedReader in = new BufferedReader(new InputStreamReader(io));
		String s;	
		s= in.readLine();
		out.println(s);
		while (s != null) {								
			s=in.readLine();
			out.println(s);
			out.println("<br/>");
		}		
		in.close();
	}   
}
