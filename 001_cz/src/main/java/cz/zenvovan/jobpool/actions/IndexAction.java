/*
 * Handles the start page. It first checks system status, then the database connection. A check
 * code of 0 makes the action set up the database from the "customer" and "email" parameters, and a
 * negative code leads to the error page. A user who is already logged in goes to "list". Anyone
 * else gets a language and customer code from parameters or cookies, stored in the session, before
 * "lindex" is shown.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.helpdesk.access.CheckDbConnect;
import cz.zenvovan.helpdesk.access.DBUpdates;
import cz.zenvovan.helpdesk.access.DBUpdatesImpl;
import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.helpdesk.beans.CheckDbBean;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class IndexAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // kontrola stavu systemu
        if (!TaskpoolStatus.isStatusOK()) {
            return mapping.findForward(TaskpoolStatus.getStatusForwardPage());
        }
        // kontrola pripojeni k db , prip. politi novou
        CheckDbBean checkDbBean = new CheckDbConnect().checkDbConnect();
        if (checkDbBean.getCode() == 0) // vytvari se nova db
        {
            String customerName = request.getParameter("customer");
            String email = request.getParameter("email");
            // If either value is empty, nothing is written and "lindex" is shown with request
            // attribute "tablesEmpty" set to 0.
            if (Utils.isEmpty(customerName) || Utils.isEmpty(email)) {
                request.setAttribute("tablesEmpty", 0);
                return mapping.findForward("lindex");
            }
            DBUpdates dbu = TaskpoolLowLevelDomain.getInstance().getDbUpdates();
            // Both parameters and the version are set on the DBUpdates object before run(), so
            // that run works with them.
            dbu.setPatameter(DBUpdatesImpl.CUSTOMER_NAME, customerName);
            dbu.setPatameter(DBUpdatesImpl.ADMIN_MAIL, email);
            dbu.setVersion(99);
            dbu.run();
        }
        else if (checkDbBean.getCode() < 0) {
            return mapping.findForward("errorpage");
        }

        // nastaveni defaultnich nastaveni
        if (LoginUtils.isAnyLogged(request, response))
            return mapping.findForward("list");

        // When a default customer is configured, the "code" cookie is ignored; code then stays
        // null and is stored as "".
        String dccode = TaskpoolProperties.getDefaultCustomer();
        String code = null;
        String langs = request.getParameter("lang");
        Map<String, String> cookies = Utils.getCookie2StringMap(request.getCookies());
        // The "lang" parameter takes precedence over the "lang_id" cookie.
        if (langs == null)
            langs = cookies.get("lang_id");
        if (dccode == null)
            code = cookies.get("code");

        int lang;
        try {
            // A null or non-numeric value throws NumberFormatException, a RuntimeException, and
            // gives 1. Numbers other than 2 and 3 pick English but are still stored, e.g. "7"
            // gives an English locale with lang_id 7.
            lang = Integer.parseInt(langs);
        }
        catch (RuntimeException e) {
            lang = 1;
        }
        Locale loc;
        if (lang == 2)
            loc = new Locale("cs", "CZ");
        else if (lang == 3)
            loc = new Locale("de", "DE");
        else
            loc = new Locale("en", "EN");
        // Struts looks up the session locale under this key when it resolves messages.
        request.getSession().setAttribute("org.apache.struts.action.LOCALE", loc);
        request.getSession().setAttribute("lang_id", lang);
        if (code == null)
            code = "";
        request.getSession().setAttribute("code", code);
        request.getSession().setAttribute("dcode", dccode);
        return mapping.findForward("lindex");
    }
}
