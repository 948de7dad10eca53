/*
 * Pairs a componentId with an objectId and two booleans, status and inherited. The booleans are
 * read through is-getters, and every field starts at zero or false until set.
 */
package cz.zenvovan.helpdesk.beans;

public class CategoryObjectBean {
	int componentId;
	int objectId;
	boolean status;
	boolean inherited;

	public int getComponentId() {
		return componentId;
	}

	public int getObjectId() {
		return objectId;
	}

	public boolean isStatus() {
		return status;
	}

	public void setComponentId(int i) {
		componentId = i;
	}

	public void setObjectId(int i) {
		objectId = i;
	}

	public void setStatus(boolean b) {
		status = b;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean b) {
		inherited = b;
	}

}
