/*
 * Lists customers one page at a time with a sort column and direction, for logged-in users only.
 * It exposes both the page list and the Customers object to the "success" view.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ListCustomerAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        if (!LoginUtils.isAnyLogged(request, response)) {
            return mapping.findForward("login");
        }
        int page = 1;
        String spage = request.getParameter("page");
        // When the parameter is absent, a page number left in the session is used once and then
        // removed, so it applies to a single request.
        if (spage == null) {
            spage = (String) request.getSession().getAttribute("page");
            if (spage != null)
                request.getSession().removeAttribute("page");
        }

        if (spage != null) {
            try {
                // Text that is not a number falls back to page 1; numeric values such as 0 or -3
                // are passed on unchanged, since there is no range check.
                page = Integer.parseInt(spage);
            }
            catch (RuntimeException e) {
                page = 1;
            }
        }

        // The sort column defaults to "name" and the direction to "ASC"; both are passed to list
        // as received.
        String orderColumn = request.getParameter("orderColumn");
        if (orderColumn == null)
            orderColumn = "name";
        String orderType = request.getParameter("orderType");
        if (orderType == null)
            orderType = "ASC";

        Customers c = TaskpoolLowLevelDomain.getInstance().getCustomers();

        request.setAttribute("customerslist", c.list(page, orderColumn, orderType));
        // The Customers object itself is also exposed alongside the page list.
        request.setAttribute("customers", c);
        return mapping.findForward("success");
    }
}
