/*
 * Declares a component holding a task id and whether that task has been indexed.
 */
package cz.zenvovan.helpdesk.middle;

public interface FilterIndexScheduled extends AbstractComponent {
	public int getTaskId();
	public boolean isIndexed();
	public void setTaskId(int id);
	public void setIndexed(boolean indexed);
}
