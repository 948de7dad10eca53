/*
 * Declares accessors for a user filter component: user id, filter id, and access and visibility
 * strings.
 */
package cz.zenvovan.helpdesk.middle;

public interface HelpdeskUserFilter extends AbstractComponent {
	public String getUser_id();
	public void setUser_id(String user_id);
	public int getFilter_id();
	public void setFilter_id(int filter_id);
	public String getAccess();
	public void setAccess(String access);
	public String getVisible();
	public void setVisible(String visible);
}
