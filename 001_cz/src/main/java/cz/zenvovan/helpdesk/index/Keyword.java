package cz.zenvovan.helpdesk.index;

/**
 * Word with its attributes in an Index.
 * 
 * @see Index
 * 
 */
public interface Keyword {

	/**
	 * Init with stopword semantics.
	 * @param string word
	 * @param stopword true if it occurs in stopwords vocabulary
	 * @param context level of association
	 * @param frequency number of occurences
	 * @see Index#getScope()
	 */
	public void init( String string, boolean stopword, int context, int frequency);
	
	/**
	 * @return word
	 */
	public String getString();
	
	/**
	 * 
	 * @return true if it is contained in stopwords vocabulary
	 */
	public boolean isStopWord();

	/**
	 * Level of association. 
	 * 
	 * @return context
	 */
	public int getContext();
	
	/**
	 * 
	 * @return number of occurences
	 */
	public int getFrequency();
	
}
