/*
 * Stores the dynamic field id in integer metatag 245 and its value as a string in metatag 246,
 * with component type 5.
 */
package cz.zenvovan.helpdesk.middle;

public class HelpdeskCommentImpl extends AbstractComponentImpl implements HelpdeskComment {

	@Override
	public int getComponentType() {
		return 5;
	}

	public int getDynamicFieldId() {
		return getMetatagAsInt(245);
	}

	public String getDynamicFieldValue() {
		return getMetatag(246);
	}

	public void setDynamicFieldId(int id) {
		setMetatagAsInt(245, id);
	}

	public void setDynamicFieldValue(String value) {
		setMetatag(246, value);
	}

}
