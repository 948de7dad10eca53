/*
 * Plain mutable holder: fields keep their default values until init stores all four, and the
 * getters return them unchanged.
 */
package cz.zenvovan.helpdesk.index;

/**
 * Word with attributes set by init(..).
 */
public class KeywordImpl implements Keyword {
	
	protected String string;
	
    protected boolean stopWord;
    
    protected int frequency;
    
    protected int context;
	
	public KeywordImpl() { }
	
	/**
	 * Argument order is string, stopword, context, frequency; swapping the two ints still compiles
	 * but stores each value in the other field.
	 */
	public void init( String string, boolean stopword, int context, int frequency) {
		this.string = string;
		this.stopWord = stopword;
		this.context  = context;
		this.frequency = frequency;
	}
	
	public String getString() { return this.string; }
	
	public boolean isStopWord() { return this.stopWord; }
	
	public int getContext() { return this.context; }
	
	public int getFrequency() { return this.frequency; }
	
}
