/*
 * Streams the file attached to a history record to the client as a download, after checking that
 * the requester may see the job that the record belongs to. The record id comes from the "id"
 * parameter or, after a login redirect, from the session attribute "hsid". If the id is not a
 * number, the record is unknown or the access check fails, the action either writes "Access
 * denied" as text (when "hd" is present) or stores the id under "notfoundfile" and returns to the
 * pool view. The file is read through the servlet context under the "logos/" prefix and copied to
 * the response.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class GetFileAction extends Action {
    Logger log = Logger.getLogger(GetFileAction.class);

    /**
     * Chooses the "archiv" forward when the session attribute "archiv" holds a non-zero Integer,
     * otherwise "jobpool"; a missing attribute is treated like zero.
     */
    ActionForward backToPool(ActionMapping mapping, HttpServletRequest request) {
        Integer archiv = (Integer) request.getSession().getAttribute("archiv");
        if (archiv != null && archiv.intValue() != 0)
            return mapping.findForward("archiv");
        else
            return mapping.findForward("jobpool");
    }

    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // Asks clients and proxies not to keep or alter the download; "Expires: 0" marks it as
        // already stale.
        response.setHeader("Cache-Control", "no-transform, must-revalidate, private");
        response.setHeader("Expires", "0");

        String id = request.getParameter("id");
        boolean isfromhd = false;
        // Only the presence of "hd" matters, so even an empty value selects the alternative path,
        // which skips the login check and relies on the "hdmap" session set.
        if (request.getParameter("hd") != null)
            isfromhd = true;

        // With no "id" parameter, the id saved by the login redirect below is used once and
        // removed, so a second request without an id goes to logout.
        if (id == null) {
            id = (String) request.getSession().getAttribute("hsid");
            if (id != null) {
                request.getSession().removeAttribute("hsid");
                request.getSession().removeAttribute("history");
            }
            else
                return mapping.findForward("logout");
        }

        if (!isfromhd) {
            if (!LoginUtils.isAnyLogged(request, response)) {
                // Saves the requested id so the first request after login can resume the download
                // without an "id" parameter.
                request.getSession().setAttribute("hsid", id);
                return mapping.findForward("login");
            }
        }

        User logged = (User) request.getSession().getAttribute("user");
        AccessList al = (AccessList) request.getSession().getAttribute("access");

        int hid;
        try {
            // Integer.valueOf rejects null, blank, non-digit and out-of-range text; the catch
            // handles all of these.
            hid = Integer.valueOf(id).intValue();
        }
        catch (Exception e) {
            if (isfromhd) {
                try {
                    response.getWriter().write("Access denied");
                }
                catch (IOException ex) {
                    log.error("Out : Access denied", e);
                }
                return null;
            }
            request.getSession().setAttribute("notfoundfile", id);
            return backToPool(mapping, request);

        }

        HistoryStates hs = TaskpoolLowLevelDomain.getInstance().getHistoryStates();
        HistoryState h = hs.getHistoryState(hid);

        boolean denied = false;
        Job j = null;

        if (h != null) {
            Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();
            j = js.getJob(h.getJobId());
            Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
            if (!isfromhd) {
                Jobpool jp = jps.getJobpool(j.getJobpoolId(), false, logged.getId(), al);
                // developer cannot create jobs -> look if job is not asigned to him and not created by him
                if (al.getJobpoolRight(j.getJobpoolId()) == 8 && !jp.isDevCanCreate()) {
                    // With jobpool right 8 and job creation disabled, propDev 2 hides jobs with
                    // state above 4 that another user has taken (e.g. state 6 taken by someone
                    // else), and propDevS 2 hides every job with state below 10.
                    if (jp.getPropDev() == 2 && j.getStateId() > 4 && j.getTakenBy().getId() != logged.getId())
                        denied = true;
                    if (jp.getPropDevS() == 2 && j.getStateId() < 10)
                        denied = true;
                }
                // zadavatel
                if (al.getJobpoolRight(j.getJobpoolId()) == 2 && jp.getPropZad() == 2
                        && j.getCreatedBy().getId() != logged.getId())
                    denied = true;
            }
            else {
                // kontrola pristupu k historiii z HelpDesk
                Jobpool jp = jps.getSmallJobpool(j.getJobpoolId());
                // On this path access starts denied and is granted only when the session set
                // "hdmap" contains "<jobpoolId>_<jobId>", e.g. "12_345" for job 345 in pool 12;
                // with no set, access stays denied.
                denied = true;
                Set hd = (Set) request.getSession().getAttribute("hdmap");
                if (hd != null) {
                    String key = jp.getId() + "_" + j.getId();
                    if (hd.contains(key))
                        denied = false;
                }
            }
        }
        else
            denied = true;

        if (denied) {
            if (isfromhd) {
                try {
                    response.getWriter().write("Access denied");
                }
                catch (IOException e) {
                    log.error("Out : Access denied", e);
                }
                return null;
            }
            request.getSession().setAttribute("notfoundfile", id);
            return backToPool(mapping, request);
        }

        // zrusena karta uzivateli
        if (j != null && !isfromhd) // pri z helpdesk ignoruj
            if (al.getJobpoolRight(j.getJobpoolId()) < 0)
                return mapping.findForward("logout");

        // The attachment name keeps only the text after the first slash when that slash is not at
        // index 0, so "17/report.pdf" becomes "report.pdf", while a path with no slash or a
        // leading slash is kept whole.
        String dir = "logos/";
        String fileName = h.getUploadPath();
        if (fileName != null) {
            int idx = fileName.indexOf('/');
            if (idx > 0)
                fileName = fileName.substring(idx + 1);
        }

        // A missing or one-character description is replaced by the upload path, and h itself is
        // changed.
        if (h.getUploadDesc() == null
                || (h.getUploadDesc() != null && h.getUploadDesc().length() <= 1))
            h.setUploadDesc(h.getUploadPath());

        try {
            // The size is read from disk under the logos directory before the "logos/" prefix is
            // added. File.length returns 0 for a file that does not exist, and the int cast cuts
            // down sizes above the int range. Failures are only logged, so the download still goes
            // ahead.
            response.setContentLength((int) (new File(TaskpoolProperties.getLogosPatch()
                    + h.getUploadPath())).length());
        }
        catch (Exception e) {
            log.error("Out : Set file size", e);
        }

        // copy file

        h.setUploadPath(dir + h.getUploadPath());
        // h now holds the prefixed path, and the session attribute "path" receives that same
        // prefixed value.
        request.getSession().setAttribute("path", h.getUploadPath());

        ServletContext sc = getServlet().getServletContext();
        // A null stream means the servlet context has no such resource; the client then gets the
        // plain text "File not found".
        InputStream in = sc.getResourceAsStream("/" + h.getUploadPath());

        if (in != null) {
            response.setContentType(sc.getMimeType(h.getUploadPath()));
            response.setHeader("Content-disposition", "attachment; filename=" + fileName);
            try {
                OutputStream out = response.getOutputStream();
                byte[] buf = new byte[1024];
                int count = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = in.read(buf)) >= 0) {
                    out.write(buf, 0, count);
                }
                in.close();
                out.close();
            }
            catch (Exception e) {
                log.error("Out : Write file", e);
            }
        }
        else {
            try {
                response.getWriter().write("File not found");
            }
            catch (IOException e) {
                log.error("Out : File not found", e);
            }
        }

        // Returning null tells Struts the response is already written and no forward follows.
        return null;
    }
}
