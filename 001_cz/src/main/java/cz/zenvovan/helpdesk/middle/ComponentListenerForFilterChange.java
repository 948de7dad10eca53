package cz.zenvovan.helpdesk.middle;

/**
 * Vzor ... cokoliv, pokud se delaji ukoly se startuje
 *
 */
public class ComponentListenerForFilterChange extends ComponentListener {
	
	public ComponentListenerForFilterChange() {
		super(ComponentListener.FILTER_CHANGED);
	}
	
	/**
	 * Empty body, so a listener of this type has no effect on the component.
	 */
	@Override
	public void perform(AbstractComponent comp) {
	}
}
