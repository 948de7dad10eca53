/*
 * Runs an XSLT template over XML obtained from lf and sends the result back, as text or, for pdf
 * and rtf, as FOP output. The transformation runs on a TransformThread while the request thread
 * polls its done flag every TESTING_TIME ms, up to TaskpoolProperties.getExportingTime. Once that
 * budget is used up it interrupts the thread, which records a timeout exception in place of a
 * result. Any exception in the try marks the template as errored, stores the exception and
 * template in the servlet context, and redirects to errorExport.jsp. A missing templateId, user or
 * template ends the request with nothing written.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.servlet.SBScript;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.util.WriterOutputStream;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ExportServlet extends SBScript {
	/**
	 * The logger is registered under ExportTaskServlet's class, so this servlet's messages appear
	 * under that logger name.
	 */
	static Logger log = Logger.getLogger(ExportTaskServlet.class);
	/**
	 * Polling step in milliseconds; it is static and non-final, so a change applies to every
	 * instance.
	 */
	public static long TESTING_TIME = 500;

	public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		processExportServlet(httpServletRequest, httpServletResponse);
	}

	public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		processExportServlet(httpServletRequest, httpServletResponse);
	}

	protected void processExportServlet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

		String templateId = httpServletRequest.getParameter("templateId");
		User logged = (User) httpServletRequest.getSession().getAttribute("user");
		if (templateId == null || logged == null) {
			return;
		}

		// The template is looked up by id together with the user's customer id. A non-numeric
		// templateId throws here, outside the try, so no error page is produced.
		Template template = TaskpoolLowLevelDomain.getInstance().getTemplates().getTemplate(Integer.parseInt(templateId), logged.getCustomerId());
		if (template == null) {
			return;
		}

		// The XML is produced before the worker starts and outside the try, so a runtime failure
		// in lf bypasses the error handling below.
		String xml = lf(httpServletRequest, httpServletResponse);
		try{
			String formatType = getFormatType(template);
			TransformThread tt = new TransformThread(xml, template, formatType);
			tt.start();
			long time = TaskpoolProperties.getExportingTime();
			// Example: with a budget of 2000 the loop sleeps four times (1500, 1000, 500, 0 left).
			// With 1200 it sleeps three times (700, 200, -300), so the wait can exceed the budget
			// by up to one step. A budget of 0 or less skips waiting altogether.
			while(!tt.isDone() && time > 0){
				Thread.sleep(TESTING_TIME);
				time -= TESTING_TIME;
			}
			// If the worker finishes between this check and interrupt, the overridden interrupt
			// still sets the timeout exception, so the late result is not used.
			if(!tt.isDone()){
				tt.interrupt();
			}
			// Worker failures and timeouts are rethrown so that both follow the same error path as
			// response failures.
			if(tt.getException() != null){
				throw tt.getException();
			}
			// Example: format pdf with encoding UTF-8 gives application/pdf; charset=UTF-8.
			httpServletResponse.setContentType(formatType + "; charset=" + template.getEncoding());
			if (!template.isOpenNewWindow()) {
				// The header is set only when the template does not open a new window; the file
				// name is export plus the format, such as export.pdf.
				httpServletResponse.setHeader("Content-Disposition", "attachement; filename=\"export." + template.getFormat() + "\"");
			}
			if (formatType.startsWith("application")) {    // the bytes of the pdf or rtf, one char each (exportApplication)
				httpServletResponse.getOutputStream().write(tt.getExport().getBytes("ISO-8859-1"));
			} else {
				PrintWriter pw = httpServletResponse.getWriter();
				pw.print(tt.getExport());
			}
		} catch (Exception e) {
			log.error("Export", e);
			// The status is set on the in-memory template and is also passed to setStatusError on
			// the shared Templates.
			template.setStatus(Template.STATUS_ERROR);
			TaskpoolLowLevelDomain.getInstance().getTemplates().setStatusError(template);
			// The exception and template go on the servlet context, which every session shares,
			// where the redirected request can read them.
			httpServletRequest.getSession().getServletContext().setAttribute("exception", e);
			httpServletRequest.getSession().getServletContext().setAttribute("template", template);
			try {
				httpServletResponse.sendRedirect("errorExport.jsp");
			} catch (IOException redirectException) {
				log.error("Redirect to errorExport.jsp", redirectException);
			}
		}
	}
	
	/**
	 * pdf and rtf in any letter case become application/<format>, and anything else becomes
	 * text/<format>. The format keeps its own case, so PDF gives application/PDF and html gives
	 * text/html.
	 */
	private String getFormatType(Template template){
		String formatType;
		if (template.getFormat().equalsIgnoreCase("pdf") || template.getFormat().equalsIgnoreCase("rtf")) {
			formatType = "application/" + template.getFormat();
		} else {
			formatType = "text/" + template.getFormat();
		}
		return formatType;
	}
	
	/**
	 * Performs one transformation. run sets either export or exception and sets done last, even
	 * after a failure, so the polling loop ends in both cases.
	 */
	class TransformThread extends Thread{
		String export;
		String xml;
		Template template;
		boolean done; 
		Exception exception = null;
		String formatType;
		
		TransformThread(String xml, Template template, String formatType){
			this.xml = xml;
			this.template = template;
			this.formatType = formatType;
		}
		
		public void run(){
			try {
				if(formatType.startsWith("application")){    // pdf or rtf is rendered through FOP
					export = exportApplication();					
				}else{ 
					export = exportText();					
				}
				log.debug("Export done successfull");
			}catch (Exception e) {
				exception = e;
			}
			done = true;
		}
		
		public String exportApplication() throws TransformerException, IOException, SAXException, ConfigurationException{
			StringWriter export = new StringWriter();

			// A new FopFactory and TransformerFactory are created on every export; nothing is
			// cached between requests.
			FopFactory fopFactory = FopFactory.newInstance();
			new DefaultConfigurationBuilder();
	        TransformerFactory tFactory = TransformerFactory.newInstance();
	        // ISO-8859-1 keeps each byte of the binary output as one char, whatever the template's encoding
	        Fop fop = fopFactory.newFop(formatType, new WriterOutputStream(export, "ISO-8859-1"));
	    	// The template's file path is read as the XSL stylesheet from disk on each call.
	    	Transformer transformer = tFactory.newTransformer(new StreamSource(new File(template.getFilePath())));
	    	// This output encoding is fixed to UTF-8 and does not follow template.getEncoding.
	    	transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    	// The stylesheet's output flows as SAX events into FOP, which renders the pdf or rtf
	    	// bytes into the writer above.
	    	transformer.transform(new StreamSource(new StringReader(xml)), new SAXResult(fop.getDefaultHandler()));
			return export.toString();
		}
		
		/**
		 * The stylesheet's own output settings apply here. The result is kept as a String and
		 * later written through the response writer, whose charset comes from the content type set
		 * by the servlet.
		 */
		public String exportText() throws TransformerException, IOException, FOPException{
			
			StringWriter export = new StringWriter();
			// make the transformation
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(new File(template.getFilePath())));

			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(export));

			return export.toString();		
		}
		
		public void interrupt(){
			super.interrupt();
			// the thread ends on its own; the servlet reads this exception, never its late export
			exception = new Exception("Export template id = " + template.getId() + " taken too long time"); 
		}
		
		public boolean isDone(){
			return done;
		}
		
		public Exception getException(){
			return exception;
		}
		
		/**
		 * null until run finishes without an exception.
		 */
		public String getExport(){
			return export;
		}		
	}
}
