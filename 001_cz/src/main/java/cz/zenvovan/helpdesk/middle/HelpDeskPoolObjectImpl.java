/*
 * Backs a pool-to-object link with integer metatags: 256 holds the pool id, 257 the object id, 258
 * the status. Any non-zero status reads as true, so a stored 2 counts; setStatus writes only 1 or
 * 0.
 */
package cz.zenvovan.helpdesk.middle;

public class HelpDeskPoolObjectImpl extends AbstractComponentImpl implements HelpDeskPoolObject {

	@Override
	public int getComponentType() {
		return 19;
	}

	public int getHelpdeskPoolId() {
		return getMetatagAsInt(256);
	}

	public void setHelpdeskPoolId(int helpdeskPoolId) {
		setMetatagAsInt(256, helpdeskPoolId);
	}

	public int getObjectId() {
		return getMetatagAsInt(257);
	}

	public void setObjectId(int objectId) {
		setMetatagAsInt(257, objectId);
	}

	public boolean isStatus() {
		return getMetatagAsInt(258) != 0;
	}

	public void setStatus(boolean status) {
		setMetatagAsInt(258, status ? 1 : 0);
	}

}
