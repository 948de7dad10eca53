/*
 * Keeps filter id, task id and match flag in integer metatags 236, 237 and 238, with component
 * type 14; matches() is true only for exactly 1, so a stored 2 reads false.
 */
package cz.zenvovan.helpdesk.middle;

public class FilterIndexImpl extends AbstractComponentImpl implements
		FilterIndex {

	@Override
	public int getComponentType() {
		return 14;
	}
	
	public int getFilterId() {
		return getMetatagAsInt(236);
	}

	public int getTaskId() {
		return getMetatagAsInt(237);
	}

	public boolean matches() {
		return getMetatagAsInt(238) == 1;
	}
	
	public void setFilterId(int id) {
		this.setMetatagAsInt(236, id);
	}

	public void setTaskId(int id) {
		this.setMetatagAsInt(237, id);
	}

	public void setMatches(boolean b) {
		this.setMetatagAsInt(238, b ? 1 : 0);
	}

}
