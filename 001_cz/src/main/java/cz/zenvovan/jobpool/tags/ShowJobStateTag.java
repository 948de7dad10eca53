/*
 * Renders a localized label for the state of the job bean found under the attribute name "job" in
 * any scope. The numeric state id is mapped to a message key. That key is looked up in the Struts
 * message bundle with the locale stored under the Struts locale key, and the text is written to
 * the page.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class ShowJobStateTag extends TagSupport {
	protected String bundle = "org.apache.struts.action.MESSAGE";
	protected String localeKey = "org.apache.struts.action.LOCALE";

	public int doStartTag() throws JspException {
		Job hs = (Job) pageContext.findAttribute("job");
		if (hs == null) {
			return SKIP_BODY;
		}
		User u = null;
		String key = "";
		// Only the listed ids produce output; a missing job or any other id writes nothing. For
		// example, id 16 maps to state.assigned and id 0 maps to state.created.
		switch (hs.getStateId()) {
		case 1:
			key = "state.just_created";
			break;
		case 3:
			key = "state.wait_for_assign";
			break;
		case 10:
			key = "state.taken";
			break;
		case 13:
			key = "state.returned";
			break;
		case 16:
			key = "state.assigned";
			break;
		case 20:
			key = "state.finished";
			break;
		case 23:
			key = "state.returnedpm";
			break;
		case 25:
			key = "state.approved";
			break;
		case 30:
			key = "state.confirmed";
			break;
		case 35:
			key = "state.invoiced";
			break;
		case 40:
			key = "state.inactivated";
			break;
		case 50:
			key = "state.archived";
			break;
		case 201:
			key = "state.wait_for_info";
			break;
		case 202:
			key = "state.new_conditions";
			break;
		case 0:
			key = "state.created";
			break;
		case 4:
			key = "state.createdfor";
			break;
		default:
			return SKIP_BODY;
		}
		// The one-element argument array holds a single null entry, so the message is formatted
		// with no real substitution values.
		Object[] args = new Object[1];
		String message = RequestUtils.message(pageContext, bundle, localeKey,
				key, args);
		ResponseUtils.write(pageContext, message);
		return SKIP_BODY;
	}

}
