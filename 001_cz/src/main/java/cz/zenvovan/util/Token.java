/*
 * Wraps a base token, treating it as a single character when it has no text and exposing that
 * character through getChar.
 */
package cz.zenvovan.util;

/**
 * Pomocna tida pro parser (char/string).
 */
public class Token {
	protected de.belvotia.util.Token token;

	public Token(de.belvotia.util.Token t) {
		this.token = t;
	}

	public boolean isChar() {
		return token.text == null;
	}

	public int getChar() {
		return token.xar;
	}

	@Override
    public String toString() {
		return token.toString();
	}
}
