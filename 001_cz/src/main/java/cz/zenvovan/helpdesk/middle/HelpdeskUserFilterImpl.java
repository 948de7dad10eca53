/*
 * Keeps each user filter property as a metatag of the component, using strings through getMetatag
 * and the filter id as an int. Each getter and setter pair shares one fixed key, and
 * getComponentType returns a fixed code.
 */
package cz.zenvovan.helpdesk.middle;

public class HelpdeskUserFilterImpl extends
		AbstractComponentImpl implements HelpdeskUserFilter {

	public HelpdeskUserFilterImpl() {
		super();
	}

	public int getComponentType() {
		return 9;
	}

	public String getUser_id() {
		return getMetatag(213);
	}
	
	public void setUser_id(String userId) {
		setMetatag(213, userId);
	}

	public int getFilter_id() {
		return getMetatagAsInt(214);
	}
	
	public void setFilter_id(int filterId) {
		setMetatagAsInt(214, filterId);
	}

	public String getAccess() {
		return getMetatag(215);
	}
	
	public void setAccess(String access) {
		setMetatag(215, access);
	}

	public String getVisible() {
		return getMetatag(216);
	}
	
	public void setVisible(String visible) {
		setMetatag(216, visible);
	}

}
