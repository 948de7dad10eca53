/*
 * Base for tokenizers that hand out tokens one at a time, take a token back, and report line
 * numbers and errors. The nested Token holds either a single character code in xar or, when xar is
 * -1, a text string.
 */
package de.belvotia.util;

abstract public class AbstractTokenizer {
	
	static public class Token extends AbstractToken {
		public int xar;
		
		public String text;

		/**
		 * xar stays 0 here, so isText is false.
		 */
		public Token() {
			super(-1);
		}
		
		public Token(int ch) {
			super(-1);
			xar = ch;
		}
		
		public Token(String t) {
			this(-1);
			text = t;
		}
		
		public Token(StringBuffer b) {
			this(b.toString());
		}
		
		public boolean isTab() {
			return xar == (int)'\t';
		}
		
		public boolean isLineBreak() {
			return xar == (int)'\n';
		}
		
		public boolean isText() {
			return xar == -1;
		}
		
		public String toString() {
			return xar == -1
				? text
				: ""+(char)xar;
		}
	}

	abstract public boolean hasNext();

	abstract public de.belvotia.util.Token next();

	abstract public de.belvotia.util.Token getToken();

	abstract public void giveBack(de.belvotia.util.Token token); 

	abstract public int getLineNumber();

	abstract public Object error(String message);
}
