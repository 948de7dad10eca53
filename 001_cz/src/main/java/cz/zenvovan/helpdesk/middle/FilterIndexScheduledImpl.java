/*
 * Keeps the task id in metatag 243 and the indexed flag in 244 as 1 or 0, with component type 16;
 * isIndexed treats only exactly 1 as true.
 */
package cz.zenvovan.helpdesk.middle;

public class FilterIndexScheduledImpl extends AbstractComponentImpl implements
		FilterIndexScheduled {

	@Override
	public int getComponentType() {
		return 16;
	}
	
	public int getTaskId() {
		return getMetatagAsInt(243);
	}

	public boolean isIndexed() {
		return getMetatagAsInt(244) == 1;
	}

	public void setTaskId(int id) {
		this.setMetatagAsInt(243, id);
	}

	public void setIndexed(boolean b) {
		this.setMetatagAsInt(244, b ? 1 : 0);
	}

}
