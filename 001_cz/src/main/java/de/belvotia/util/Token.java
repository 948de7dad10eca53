/*
 * Concrete token used by the tokenizers; it can copy text and xar from any
 * AbstractTokenizer.Token.
 */
package de.belvotia.util;

public class Token extends AbstractTokenizer.Token {

	public Token( AbstractTokenizer.Token t) {
		this.text = t.text;
		this.xar = t.xar;
	}
	
	public Token( String text) { super( text); }
	public Token( int xar) { super( xar); }
	public Token( StringBuffer sb) { super(sb); }
	
}
