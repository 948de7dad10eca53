/*
 * Declares a deprecated component pairing a dynamic field id with its string value.
 */
package cz.zenvovan.helpdesk.middle;

@Deprecated
public interface HelpdeskComment extends AbstractComponent {
	
	public int getDynamicFieldId();
	public String getDynamicFieldValue();

	public void setDynamicFieldId(int dynamicFieldId);
	public void setDynamicFieldValue(String dynamicFieldValue);
	
}
