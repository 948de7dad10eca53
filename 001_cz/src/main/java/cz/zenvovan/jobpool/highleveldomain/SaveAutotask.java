/*
 * Declares the single entry point for saving an autotask from a Struts request. The annotation on
 * the method gives each call a read-write transaction at read-committed isolation, joining one
 * that is already open.
 */
package cz.zenvovan.jobpool.highleveldomain;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface SaveAutotask {
	/**
	 * Spring applies this only to calls that pass through its transactional proxy of the
	 * implementation.
	 */
	@Transactional(readOnly = false, isolation = Isolation.READ_COMMITTED, propagation = Propagation.REQUIRED)
	ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, MessageResources resource) throws ServletException;
}
