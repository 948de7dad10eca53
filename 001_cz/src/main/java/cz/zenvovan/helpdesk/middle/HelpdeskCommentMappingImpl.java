/*
 * Reports component type 8 and keeps the new-component flag in a plain field rather than a
 * metatag; it starts as false.
 */
package cz.zenvovan.helpdesk.middle;

public class HelpdeskCommentMappingImpl extends AbstractComponentImpl implements
		HelpdeskCommentMapping {
	
	protected boolean neww = false;
	
	@Override
	public int getComponentType() {
		return 8;
	}
	
	public void setNew(boolean n) {
		neww = n;
	}

	public boolean isNew() {
		return neww;
	}

}
