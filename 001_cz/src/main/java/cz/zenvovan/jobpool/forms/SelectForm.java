package cz.zenvovan.jobpool.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * A Form bean for select boxes, so e.g. for showing job description. It has
 * a setter and a getter for work with ActionForm. 
 */
public final class SelectForm extends ActionForm {
	private int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int newId) {
		id=newId;
	}

	/**
	 * A request without an id parameter leaves id at 0.
	 */
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		id=0;
	}
}
