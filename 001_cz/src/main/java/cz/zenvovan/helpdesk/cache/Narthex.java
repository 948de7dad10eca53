package cz.zenvovan.helpdesk.cache;

/**
 * Narthex is alter ego of Stock.
 * To make use of the power of Stock, you should ask Narthex
 * for artefact, and not Stock directly. 
 *
 */
public interface Narthex {
	
	/**
	 * Get the artefact specied with pattern from Stock through cache.
	 * 
	 * @param pattern - pattern identifies Artefact
	 * @param params - parameter further specifies Artefact. 
	 *              parameter can be 0.
	 * @return artefact
	 */
	public Artefact get(Pattern pattern, int params);
	
	/**
	 * Remove indicated artefact from cache and data container
	 * 
	 * @param pattern - pattern identifies Artefact
	 * @return true if indicated artefact was removed from all cache levels.
	 */
	public boolean remove(Pattern pattern);
}
