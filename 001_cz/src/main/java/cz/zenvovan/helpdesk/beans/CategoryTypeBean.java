package cz.zenvovan.helpdesk.beans;

/**
 * Category type of the address book; inherited is set when the category comes from the company.
 */
public class CategoryTypeBean implements Comparable {
	int componentId;
	String name;
	boolean inherited;

	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public int compareTo(Object o) {
		CategoryTypeBean other = (CategoryTypeBean) o;
		// Names compare case-sensitively, so "Zeta" sorts before "alpha". A null name throws, and
		// equal names collapse to one entry in a sorted set.
		return this.getName().compareTo(other.getName());
	}
}
