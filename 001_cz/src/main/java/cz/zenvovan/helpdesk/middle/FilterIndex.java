/*
 * Declares a component recording whether a filter, by id, matches a task, by id.
 */
package cz.zenvovan.helpdesk.middle;

public interface FilterIndex extends AbstractComponent {
	public int getFilterId();
	public int getTaskId();
	public boolean matches();
	public void setFilterId(int id);
	public void setTaskId(int id);
	public void setMatches(boolean b);
}
