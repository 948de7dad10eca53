package cz.zenvovan.jobpool.beans;

/**
 * Label and value, as a bean with setters.
 */
public class LabelValueBean2 {
	/**
	 * Both values start null, and nothing checks them.
	 */
	private String label;
	private String value;

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
