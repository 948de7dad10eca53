/*
 * Declares a component holding a helpdesk pool id, an object id and a boolean status, with a
 * getter and setter for each.
 */
package cz.zenvovan.helpdesk.middle;

public interface HelpDeskPoolObject extends AbstractComponent {
	public int getHelpdeskPoolId();
	public void setHelpdeskPoolId(int helpdeskPoolId);
	
	public int getObjectId();
	public void setObjectId(int objectId);
	
	public boolean isStatus();
	public void setStatus(boolean status);
}
