/*
 * Declares a component holding one key and value pair of strings.
 */
package cz.zenvovan.helpdesk.middle;

public interface HelpdeskConfig extends AbstractComponent {
	
	public String getKey();
	public void setKey(String s);
	public String getValue();
	public void setValue(String s);

}
