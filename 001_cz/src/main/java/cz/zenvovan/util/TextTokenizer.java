/*
 * Wraps the base tokenizer; exact mode keeps whitespace and turns off quote and comment handling,
 * and openNext wraps each token.
 */
package cz.zenvovan.util;

public class TextTokenizer extends de.belvotia.util.TextTokenizer {
	public TextTokenizer(String text) {
		this(text, false);
	}

	public TextTokenizer(String text, boolean exact) {
		super(text, false);

		if(exact) {
			setWithWhiteSpaces(true);
			setNoQuotes(true);
			setNoComments(true);
		}
	}

	public cz.zenvovan.util.Token openNext() {
		return new cz.zenvovan.util.Token(next());
	}
}
