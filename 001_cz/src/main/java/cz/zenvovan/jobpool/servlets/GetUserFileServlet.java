/*
 * Sends a customer's stored user file back to the client, optionally as a download. GET and POST
 * both go through process. process takes the customer id from the request parameter, or from the
 * session's logged-in User when that parameter is absent. It checks the filename with
 * UserFileForm.isPlainFileName, lets Template.getUserFilesDirPath resolve the file, and copies its
 * bytes to the response.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.UserFileForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * This class return attachment with given filename.
 *
 */
public class GetUserFileServlet extends HttpServlet {

    static Logger log = Logger.getLogger(ExportTaskServlet.class);


    public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        process(httpServletRequest, httpServletResponse);
    }

    public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        process(httpServletRequest, httpServletResponse);
    }

    /**
     * Several cases end with nothing written to the response: no customer id and no session user,
     * a rejected filename, a missing file, or any exception, which is logged.
     */
    protected void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        
        String customerId = httpServletRequest.getParameter("customerId");

        User logged = (User) httpServletRequest.getSession().getAttribute("user");

        if (customerId == null) {
            if (logged == null) return;
            customerId = String.valueOf(logged.getCustomerId());
        }
        
        String filename = httpServletRequest.getParameter("filename");
        if (!UserFileForm.isPlainFileName(filename)) return;
        // Only the parameter's presence counts, so an empty "download=" still turns the download
        // header on.
        boolean download = (httpServletRequest.getParameter("download") != null);
        
        try {
            // Integer.parseInt throws NumberFormatException for a non-numeric customerId, which
            // the catch below logs.
            File file = Template.getUserFilesDirPath(Integer.parseInt(customerId), filename);
            
            if (!file.exists()) {
                log.error("GetUserFile customerId: " + customerId + " filename: " + filename + " download: " + download + " dosn't exist");
                return;
            }

            if (download) 
                httpServletResponse.setHeader("Content-Disposition","attachement; filename=\"" + filename + "\"");
                
            OutputStream os = httpServletResponse.getOutputStream();
            
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[8192];
            int size;
            while ((size = fis.read(data)) != -1) os.write(data, 0, size);
            fis.close();
            
            os.close();
        } catch (Exception e) {
            log.error("GetUserFile customerId: " + customerId + " filename: " + filename + " download: " + download, e);
        }
    }
    
}
