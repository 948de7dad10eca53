package cz.zenvovan.helpdesk.cache;

/**
 * Artefact represents member of the collection 
 * controlled by Narthex or Stock.
 * 
 * You can ask for a size of the Artefact, which 
 * is measured in MB of the memory used to 
 * represent it. 
 * 
 * You can ask for an usage of the Artefact. 
 * It is an score of the service and is derived 
 * by Narthex or Stock. 
 *  
 */
public interface Artefact {
	
	/**
	 * Size should be size of artefact in MB (2^20)
	 * If size is not known, you should use 0.
	 * 
	 * @return size of this artefact
	 */
	public int size();  // return in MB
	
	/**
	 * Usage is the score of this artefact for the 
	 * specific client of Narthex or Stock
	 * 
	 * @return usage score of this artefact
	 */
	public int usage();
	
	/**
	 * Mark resets time standstill and increases usage
	 * 
	 * 
	 */
	public void mark();
	
	/**
	 * This method remembers Pattern, which is the key 
	 * in SimpleCache
	 * 
	 * @param pattern
	 */
	public void setPattern(Pattern pattern);
	
	/**
	 * This method returns the same Pattern, which was before
	 * set in SimpleCache
	 * 
	 * @return pattern
	 */
	public Pattern getPattern();

	/**
	 * 
	 * @return time when artefact was created in milis since January 1, 1970)
	 */
	public long constructed();
	
	/**
	 * 
	 * @return last use of artefact in milis (since January 1, 1970)
	 */
	public long accessed();
	
}
