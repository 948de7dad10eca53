/*
 * Carries a stored filter's name, creator, type, condition, sorting and featureStructure, together
 * with two separate ids, idFilter and idUserFilter, that are set independently. Every accessor is
 * plain, and no setter checks or converts its argument.
 */
package cz.zenvovan.helpdesk.beans;

public class FilterBean {
	private String name; 
	private String creator;
	private int type;
	private String condition;
	private int idFilter;
	private int idUserFilter;
	private String sorting;
	private String featureStructure;
	/**
	 * visible is kept as a String rather than a boolean, so callers compare its text.
	 */
	private String visible;

	public String getName() {
		return name;
	}

	public String getCreator() {
		return creator;
	}

	public int getType() {
		return type;
	}

	public String getCondition() {
		return condition;
	}

	public int getIdFilter() {
		return idFilter;
	}

	public void setName(String string) {
		name = string;
	}

	public void setCreator(String string) {
		creator = string;
	}

	public void setType(int i) {
		type = i;
	}

	public void setCondition(String string) {
		condition = string;
	}

	public void setIdFilter(int i) {
		idFilter = i;
	}

	public String getSorting() {
		return sorting;
	}

	public String getFeatureStructure() {
		return featureStructure;
	}

	public void setSorting(String string) {
		sorting = string;
	}

	public void setFeatureStructure(String string) {
		featureStructure = string;
	}

	public int getIdUserFilter() {
		return idUserFilter;
	}

	public void setIdUserFilter(int i) {
		idUserFilter = i;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String string) {
		visible = string;
	}

}
