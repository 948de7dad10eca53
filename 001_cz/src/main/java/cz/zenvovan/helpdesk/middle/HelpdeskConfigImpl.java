/*
 * Stores the key in string metatag 218 and the value in 219, with component type 10.
 */
package cz.zenvovan.helpdesk.middle;

public class HelpdeskConfigImpl extends AbstractComponentImpl implements HelpdeskConfig {

	@Override
	public int getComponentType() {
		return 10;
	}

	public String getKey() {
		return getMetatag(218);
	}

	public void setKey(String s) {
		setMetatag(218, s);
	}

	public String getValue() {
		return getMetatag(219);
	}

	public void setValue(String s) {
		setMetatag(219, s);
	}

}
