package cz.zenvovan.helpdesk.index;

/**
 * Searches for words with context and frequency.
 * 
 * @see Keyword
 */
public interface Index {
	
	/**
	 * Initialize index with scope.
	 * 
	 * @param factor scope of the index
	 */
	public void init( int factor);
	
	/**
	 * @return scope given to init(..)
	 */
	public int getScope();
	
	/**
	 * Adds keyword to index.
	 * @param keyword word
	 */
	public void addKeyword( Keyword keyword);
	
	/**
	 * Searches keywords containing the given text.
	 * 
	 * @param key text to look for in keyword strings
	 * @return enumeration of Keywords
	 */
	public KeywordEnum searchFor( String key);

}
