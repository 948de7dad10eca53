package cz.zenvovan.jobpool.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the report form page for showing the report 
 * of movements by users.
 * 
 * @see org.apache.struts.action.ActionForm
 */
public final class ReportMovesForm extends ActionForm {

	/**
	 * Stored time interval - month for current or previous month.
	 */
	private String month;
	/**
	 * Stored time interval - from.
	 */
	private String from;
	/**
	 * Stored time interval - to.
	 */
	private String to;

	/**
	 * Each request starts on the previous month with from and to cleared, so a custom range is not
	 * kept unless the request sends it again.
	 */
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		month="previous";
		from=null;
		to=null;
	}

	/**
	 * @return Returns the from.
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return Returns the month.
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * @return Returns the to.
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @param from The from to set.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * @param month The month to set.
	 */
	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * @param to The to to set.
	 */
	public void setTo(String to) {
		this.to = to;
	}

}
