package cz.zenvovan.helpdesk.cache;

/**
 * Database layer, file store, etc... represents Stock in this modell.
 *
 */
public interface Stock {
	
	/**
	 * Return artefact specified with pattern and params
	 * 
	 * Params futher specifies artefact within pattern.
	 * To avoid problems with same patterns in different caches, 
	 * customerId should be included in pattern. 
	 * 
	 * Params can also specifies how much data is required. 
	 * (lazzy loading...), etc.
	 * 
	 * Params can be reserved for overriding pattern result.
	 * 
	 * @param p
	 * @param params
	 * @return
	 */
	public Artefact get(Pattern p, int params);
		
}
