/*
 * One-pass walk over keywords: call hasMore before each openNext.
 */
package cz.zenvovan.helpdesk.index;

/**
 * Enumeration of keywords.
 */
public interface KeywordEnum {
	
	public boolean hasMore();
	
	public Keyword openNext();
	
}
