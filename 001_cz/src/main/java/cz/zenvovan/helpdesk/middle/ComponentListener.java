package cz.zenvovan.helpdesk.middle;

/**
 * Vzor ... cokoliv, pokud se delaji ukoly se startuje
 *
 */
public abstract class ComponentListener {
	/**
	 * Listener type codes. A subclass passes one to the constructor, and getType returns it.
	 */
	public static final int STORED = 1;
	public static final int FILTER_CHANGED = 2;
	
	protected int type;
	
	public ComponentListener(int t) {
		type = t;
	}
	
	public int getType() {
		return type;
	}
	
	public abstract void perform(AbstractComponent comp);
}
