package cz.zenvovan.helpdesk.middle;

/**
 * The new flag is held only in the object itself, not in stored metatags.
 */
public interface HelpdeskCommentMapping extends AbstractComponent {
	
	/**
	 * Nastavuje příznak nové komponenty
	 */
	public void setNew(boolean n);

	public boolean isNew();
	
}
