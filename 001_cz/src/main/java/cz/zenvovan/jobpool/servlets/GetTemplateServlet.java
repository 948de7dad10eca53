/*
 * Sends the file behind a stored template to the logged-in user as an XSL download. Both HTTP
 * methods call process, which reads the user and access list from the session, looks up the
 * template by the id parameter together with the user's customer ID, and copies the file to the
 * response in 8 KB chunks. Any failure, including a missing or non-numeric id that makes parseInt
 * throw, is caught and logged, and the response body is left as it is.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * This class return template with given ID.
 *
 */
public class GetTemplateServlet extends HttpServlet {

    static Logger log = Logger.getLogger(ExportTaskServlet.class);


    public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        process(httpServletRequest, httpServletResponse);
    }

    public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        process(httpServletRequest, httpServletResponse);
    }

    protected void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        
        String templateId = httpServletRequest.getParameter("id");

        User logged = (User) httpServletRequest.getSession().getAttribute("user");

        AccessList acl = (AccessList) httpServletRequest.getSession().getAttribute("access");
        
        // Requests with no session user, no access list, or an access list reporting customer 0
        // end here with an empty response.
        if ((logged == null) || (acl == null) || (acl.getCustomer() == 0)) return;
        
        try {
            // The lookup is keyed by both the parsed id and the logged-in user's customer ID; a
            // null result ends the request with no body.
            Template template = TaskpoolLowLevelDomain.getInstance().getTemplates()
                    .getTemplate(Integer.parseInt(templateId), logged.getCustomerId());

            if (template == null) return;
            
            httpServletResponse.setHeader("Content-Disposition","attachement; filename=\"template" + template.getId() + ".xsl\"");
            httpServletResponse.setContentType("text/xsl; charset=UTF-8");
            
            OutputStream os = httpServletResponse.getOutputStream();
            File f = new File(template.getFilePath());
            
            // Content-Length comes from the file size on disk, so it is set before any bytes are
            // written.
            httpServletResponse.setContentLength((int) f.length());

            FileInputStream fis = new FileInputStream(f);
            byte[] data = new byte[8192];
            int size;
            while ((size = fis.read(data)) != -1) os.write(data, 0, size);
            fis.close();
            
            os.close();
        } catch (Exception e) {
            log.error("GetTemplate", e);
        }
    }
    
}
