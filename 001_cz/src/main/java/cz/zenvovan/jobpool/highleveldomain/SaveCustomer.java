/*
 * Declares the entry point for saving a customer from a Struts request. It also receives the
 * servlet context so that application-wide attributes can be reached. Each call runs in a
 * read-write transaction at serializable isolation, the strictest level, and joins one already
 * open.
 */
package cz.zenvovan.jobpool.highleveldomain;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface SaveCustomer {
    @Transactional(readOnly = false, isolation = Isolation.SERIALIZABLE,
            propagation = Propagation.REQUIRED)
    ActionForward perform(ActionMapping mapping,
                          ActionForm form,
                          HttpServletRequest request,
                          HttpServletResponse response,
                          ServletContext servletContext)
            throws ServletException;
}
