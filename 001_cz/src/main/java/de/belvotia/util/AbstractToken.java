package de.belvotia.util;

public class AbstractToken {
	/**
	 * A value of -1 marks an unknown line, and every Token constructor here passes -1.
	 */
	protected int lineNumber;
	
	public AbstractToken(int lineNumber) {
		this.lineNumber = lineNumber;
	}
	
	/** @return line number, or -1 (unknown) 
	 * */
	public int getLineNumber() {
		return lineNumber;
	}
}
