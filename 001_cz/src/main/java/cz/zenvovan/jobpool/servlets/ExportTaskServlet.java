/*
 * Streams a ZIP archive for one task back to the HTTP client: a CSV entry made by running an XSL
 * stylesheet over the task's XML, then one entry per history state that carries an uploaded file.
 * GET and POST both go through processExportTaskServlet, which opens a ZipOutputStream over the
 * response and stores it in the zos field. addDetail2Zip and the attachment methods write into
 * that shared stream, so they must run only after it is set and before it is closed. The
 * processing method is synchronized, so one export at a time uses the field on a given servlet
 * instance.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.servlet.SBScript;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class ExportTaskServlet extends SBScript {

    static Logger log = Logger.getLogger(ExportTaskServlet.class);


    public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        processExportTaskServlet(httpServletRequest, httpServletResponse);
    }

    public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        processExportTaskServlet(httpServletRequest, httpServletResponse);
    }
    
    /**
     * Archive stream shared by the helper methods; it is assigned anew at the start of each export
     * and closed at its end.
     */
    ZipOutputStream zos;
    
    protected synchronized void processExportTaskServlet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        // Without idDetailTask nothing happens: no headers are set and the response body stays
        // empty.
        if (httpServletRequest.getParameter("idDetailTask") == null) return;
        
        String idTask = httpServletRequest.getParameter("idDetailTask");
        
        httpServletResponse.setHeader("Content-Disposition","attachement; filename=\"exportTask.zip\"");
        httpServletResponse.setContentType("text/zip; charset=UTF-8");
        
        try {
             // Wrapping the servlet output stream means ZIP entries are written straight into the
             // response as they are produced.
             zos = new ZipOutputStream(httpServletResponse.getOutputStream());
            
            // The returned string is handed to addDetail2Zip, which reads it as the XML input of
            // the stylesheet.
            String xml = lf(httpServletRequest, httpServletResponse);
            
            // The CSV entry is written first, so it is always the first entry in the archive;
            // attachments follow in the order of the history-state IDs returned for the task.
            addDetail2Zip(xml);
            addAttachments2Zip(TaskpoolLowLevelDomain.getInstance().getHistoryStates().
                    getHistoryStateId(idTask));

            // Closing writes the ZIP central directory; if an exception skips this line the client
            // gets an incomplete archive and the error is only logged.
            zos.close();
        } catch (Exception e) {
            log.error("Export task ID = " + httpServletRequest.getParameter("idDetailTask"), e);
        }
    }

    protected void addDetail2Zip(String xml) throws Exception {
        
        Transformer transformer = getTransformer(getServletContext(), "exportTask.xsl");
        transformer.setOutputProperty("encoding", "UTF-8");
        
        
        // The entry must be opened before transforming, because StreamResult writes into zos and
        // the bytes land in whichever entry is current.
        zos.putNextEntry(new ZipEntry("exportTask.csv"));
        transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(zos));
    }

    protected void addAttachments2Zip(List<Integer> hsIds) throws IOException {
        HistoryStates hss = TaskpoolLowLevelDomain.getInstance().getHistoryStates(); 
        
        // States without an upload path are skipped; for an empty ID list the archive holds only
        // the CSV entry.
        for (Integer hsId : hsIds) {
            HistoryState hs = hss.getHistoryState(hsId);
            if (hs.getUploadPath() != null)
                addAttachement2Zip(hs);
        }
    }

    protected void addAttachement2Zip(HistoryState hs) throws IOException {
        
        // The upload path is both the entry name inside the archive and, prefixed with
        // TaskpoolProperties.getLogosPatch(), the file location on disk; the same path appearing
        // twice makes putNextEntry throw a ZipException.
        zos.putNextEntry(new ZipEntry(hs.getUploadPath()));
        BufferedInputStream in = new BufferedInputStream(
                new FileInputStream(TaskpoolProperties.getLogosPatch() + hs.getUploadPath()));
        int c;
        while ((c = in.read()) != -1) zos.write(c);
        in.close();
    }
    
}
