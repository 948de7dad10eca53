/*
 * Saves an autotask from an AutotaskForm. It checks the session's user and access list, takes a
 * new task or the stored one, and copies the form into it. Then it fills a missing start date,
 * plans the next run with AutotaskUtils.schedule, and creates or updates the task through the
 * injected Autotasks. Every return goes to the winclose forward.
 */
package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Autotask;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.AutotaskForm;
import cz.zenvovan.jobpool.logic.Autotasks;
import cz.zenvovan.jobpool.logic.utils.AutotaskUtils;
import cz.zenvovan.jobpool.logic.utils.Str;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * implementation of the transactional business logic: saves an autotask and plans its first run
 */
public final class SaveAutotaskStruct implements SaveAutotask {
	/**
	 * Injected through setAts; perform loads, creates and updates tasks with it, so it must be set
	 * before the first call.
	 */
	private Autotasks ats;

	// <editor-fold defaultstate="collapsed" desc="property declaration">
	public Autotasks getAts() {
		return ats;
	}

	public void setAts(Autotasks ats) {
		this.ats = ats;
	}
	// </editor-fold>

	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			MessageResources resource) throws ServletException {
		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");
		AutotaskForm atform = (AutotaskForm) form;
		if (logged == null || al == null || atform == null || al.getJobpoolRight(atform.getPool()) < 0)
			return mapping.findForward("winclose");

		String action = atform.getAction();
		Autotask at;
		if ("Create".equals(action)) {
			at = new Autotask();
			at.setCreator(logged.getId());
			at.setCustomer(logged.getCustomerId());
		} else {
			at = ats.getAutotask(atform.getId());
			// An edit is also checked against the pool of the stored task, not only the pool named
			// in the form.
			if (at == null || al.getJobpoolRight(at.getPool()) < 0)
				return mapping.findForward("winclose");
		}

		try {
			// Runs before the copy, so whatever it sets on the form is included in what BeanUtils
			// copies.
			atform.copyStrToInt();
			BeanUtils.copyProperties(at, atform);
		} catch (InvocationTargetException e) {
			// The cause thrown inside the property accessor is passed on; if there is none, the
			// wrapper itself becomes the cause.
			Throwable t = e.getTargetException();
			if (t == null)
				t = e;
			throw new ServletException("AutotaskForm.populate", t);
		} catch (Throwable t) {
			throw new ServletException("AutotaskForm.populate", t);
		}
		if (Str.parseDate(at.getStartDate()) == null)
			at.setStartDate(Str.formatDate(new Date()));

		// plan from today, or from the day after the last run
		long from = System.currentTimeMillis();
		// Example: a last run 10 hours ago gives from = last run + 25 h, which is 15 hours from
		// now. With no last run, or 0, planning starts now.
		if (at.getTriggerLastRun() != null && at.getTriggerLastRun().longValue() > 0)
			from = Math.max(from, at.getTriggerLastRun().longValue() + 25L * 60 * 60 * 1000);
		AutotaskUtils.schedule(at, from);
		if ("Create".equals(action)) {
			// Clears the id that copyProperties took from the form, so the insert does not carry
			// it.
			at.setId(null);
			ats.create(at);
		} else
			ats.update(at);

		return mapping.findForward("winclose");
	}
}
