/*
 * Splits a text held fully in memory into tokens: maximal runs of textual characters, quoted
 * strings, or single other characters. A Reader or File is read completely at construction,
 * optionally dropping lines that begin with "--". After each token, next skips white space and
 * "//" comments, so position rests on the start of the following token, and the line counter grows
 * as newlines are skipped. One token can be pushed back with giveBack and is returned again before
 * reading resumes.
 */
package de.belvotia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

public class TextTokenizer extends AbstractTokenizer {

    //-------------------- members --------------------------

    protected String text;
    /**
     * Index of the next unread character. After next or hasNext it sits at a token start or at the
     * end of the text.
     */
    protected int position;
    protected int line;
    /**
     * When true, readQuoted drops the enclosing quotes; it is set from the stripQuotes argument.
     */
    protected boolean trim;
    protected boolean withTabs = false, withLineBreaks = false,withWhiteSpaces=false,noQuotes=false;
    /**
     * Single push-back slot; a second giveBack before next replaces the first.
     */
    protected de.belvotia.util.Token givenBack;
    protected boolean lineComments = true; // whether "//" line comments are skipped
    /**
     * Extra characters counted as textual, added by the char[] constructors.
     */
    protected Collection tchars = new HashSet();
    /**
     * Last token read from the text. Quoted strings and pushed-back tokens do not update it.
     */
    public de.belvotia.util.Token current;


    //-------------------- code --------------------------

    public void setNoComments( boolean no_comments) { lineComments = !no_comments; }
    
    /**
     * get current token without advancing the position
     */
    public de.belvotia.util.Token getToken() {
	return current;
    }

    /**
     * changes the mode of treating quotes, on or off
     *@param noQuotes if true, quote characters are returned as single symbols instead of starting a quoted string
     */
    public void setNoQuotes(boolean noQuotes){ this.noQuotes=noQuotes;}
    public boolean isNoQuotes(){ return noQuotes; }
    
    /**
     *@param withTabs if true, TAB is not skipped as white space but returned as a token
     */
    public void setWithTabs(boolean withTabs){ this.withTabs=withTabs;}
    public boolean isWithTabs(){ return withTabs; }
    
    /**
     *@param withLineBreaks similar to withTabs, but for LineBreaks
     */
    public void setWithLineBreaks(boolean withLineBreaks){ this.withLineBreaks=withLineBreaks;}
    public boolean isWithLineBreaks(){ return withLineBreaks; }

    /**
     *@param withWhiteSpaces if true, no character is skipped as white space
     */
    public void setWithWhiteSpaces(boolean withWhiteSpaces){ this.withWhiteSpaces=withWhiteSpaces;}
    public boolean isWithWhiteSpaces(){ return withWhiteSpaces; }
    

    public int getLineNumber() { return line; }

    public TextTokenizer( String text, char[] tc) {
	this( text);
	for (int i=0; i<tc.length; i++) tchars.add( new Character( tc[i]));
    }

    
    public TextTokenizer( String text) {
	this(text,true);
    }
    
    public TextTokenizer( String text, boolean removeComments) {
	this.text = removeComments?removeComments( text):text;
	position = 0;
	line = 1;
    }
    
    public TextTokenizer( String text, boolean stripQuotes, boolean removeComments) {
	trim = stripQuotes;
	this.text = removeComments?removeComments( text):text;
	position = 0;
	line = 1;
    }
 
    public TextTokenizer( File file) throws IOException {
	// Read as UTF-8 with quotes kept. The one-flag Reader constructor passes removeComments as
	// true, so "--" lines are dropped here as well.
	this( new InputStreamReader( new FileInputStream( file), "UTF8"), false);
    }

    public TextTokenizer( File file, boolean stripQuotes,boolean removeComments) throws IOException {
	this( new InputStreamReader( new FileInputStream( file), "UTF8"), stripQuotes,removeComments);
    }

    public TextTokenizer(File file, char[] tc) throws IOException {
	this( file);
	for (int i=0; i<tc.length; i++) tchars.add( new Character( tc[i]));
    }

    public TextTokenizer( Reader in) throws IOException {
	this( in, false);
    }

    public TextTokenizer( Reader in, char[] tc) throws IOException {
	this( in);
	for (int i=0; i<tc.length; i++) tchars.add( new Character( tc[i]));
    }
    
    public TextTokenizer( Reader in, boolean stripQuotes) throws IOException {
	this(in,stripQuotes,true);
    }
    
    public TextTokenizer( Reader in, boolean stripQuotes, boolean removeComments) throws IOException {
	Reader reader = new BufferedReader(in);
	trim = stripQuotes;
	StringBuffer sb = new StringBuffer();
	int ch;
	// The whole input is copied into memory char by char; position and line then work on that
	// string.
	while ((ch = reader.read()) != -1) {
	    sb.append((char)ch);
	}
	this.text = removeComments?removeComments(sb.toString()):sb.toString();
	position = 0;
	line = 1;
    }
    
    

    public boolean hasNext() {
	// A pushed-back token makes hasNext true even at the end of the text.
	if (givenBack!=null) return true;
	eatWhiteSpaces();
	return position < text.length();
    }
    
    protected void eatWhiteSpaces() {
	// ch ends as the last character examined, or -1 if nothing was left; the "//" check below
	// depends on it.
	int ch = -1;
	while (position < text.length() && isWhiteSpace((ch=text.charAt(position)))) position++;
	    	
	// skip a "//" comment up to the end of the line

	if (lineComments && ch=='/' && position+1<text.length() && text.charAt( position+1)=='/') {
	    while (position < text.length() && (ch=text.charAt(position)) != '\n') position++;
	    // The comment scan stops on the newline itself. This call then skips it, counts the line,
	    // and handles a comment on the next line too.
	    eatWhiteSpaces();
	}
    }
    
    protected boolean isWhiteSpace( int ch) {
	if (isWithWhiteSpaces()) return false;
	// Lines are counted here as a side effect, so the count advances only while white space is
	// being skipped, and never when withWhiteSpaces is set.
	if (ch=='\n') line++;
	return ch==' ' || (!isWithLineBreaks() && ch=='\n') || ch=='\r' || (!isWithTabs() && ch=='\t');
    }

    protected boolean isTextualChar(int ch) {
	// Example with default settings: "ab-c=1" splits into "ab-c", '=' and "1". Any char with code
	// 128 or above, such as accented letters, counts as textual.
	return ch == '-'||ch == '_' || ch>='0' && ch<='9' || ch>='A' && ch<='Z' || ch>='a'&&ch<='z' ||ch>=128 || tchars.contains( new Character( (char)ch));
    }


    public void giveBack( AbstractTokenizer.Token token) { givenBack = new de.belvotia.util.Token( token); }
    public void giveBack( de.belvotia.util.Token token) { givenBack = token; }
  

    public de.belvotia.util.Token next() {
	de.belvotia.util.Token t =  nextUnsafe();
	// Calling hasNext here moves past trailing white space and comments, which keeps the next
	// hasNext answer and the line count current. Callers must check hasNext first: at the end of
	// the text, charAt in nextUnsafe throws StringIndexOutOfBoundsException.
	hasNext();
	return t;
    }

        
    protected de.belvotia.util.Token nextUnsafe() {
	
	if (givenBack != null) {
	    de.belvotia.util.Token result = givenBack;
	    givenBack = null;
	    return result;
	}
	
	int ch = text.charAt(position);
	
	if (!isTextualChar( ch)) {
	    if (!isNoQuotes()&&(ch == '"' || ch == '\'')) return readQuoted(ch);
	    else {
		position++;
		return current = new de.belvotia.util.Token( ch);
	    }
	}
	
	StringBuffer sb = new StringBuffer().append((char)ch);
	while (++position < text.length() && isTextualChar(ch=text.charAt(position)))
	    sb.append((char)ch);

	return current = new de.belvotia.util.Token(sb);
    }


    protected de.belvotia.util.Token readQuoted(int quote) {
	StringBuffer sb = new StringBuffer();
	// Without trim, the opening quote is kept in the token text.
	if (!trim) sb.append((char)quote);
	// A quote as the very last character yields "" with trim off, or empty text with trim on.
	if (position+1 == text.length()) {
	    position++;
	    if (!trim) return new de.belvotia.util.Token( sb.append((char)quote));
	    else return new de.belvotia.util.Token( sb);
	}
	int c;
	boolean esc;
	// reads up to the closing quote or the end of the text; an escaped character never ends the string
	loop: 
	    while (true) {
		// A backslash makes the next character literal; only \n is turned into a newline. With
		// trim, the input "a\"b" reads as a"b.
		esc = (c=text.charAt(++position)) == '\\';
		if (esc) c = text.charAt(++position);

		if (esc&&c=='n') sb.append('\n');
		else if (!esc && c==quote && trim);
		else sb.append((char)c);
		
		// Stops after an unescaped closing quote or at the last character of the text, so an
		// unclosed string runs to the end.
		if (!(esc || c!=quote && position+1 < text.length())) break loop;
	    }

	// Moves past the closing quote or the final character.
	position++;
	return new de.belvotia.util.Token(sb);
    }

    public Object error( String msg) {
	System.err.println( "Error on line "+line+": "+msg);
	return null;
    }
    
    public void fatalError( String msg) {
	error( msg);
	// Ends the JVM with status 1, so code after a fatalError call never runs.
	System.exit( 1);
    }

    /**
     * Drops each line whose first two characters are "--" but keeps its line break, so "a\n--
     * x\nb" becomes "a\n\nb" and the line count is unchanged. A "--" line at the very end with no
     * newline ends the result there.
     */
    protected static String removeComments( String text) {
	StringBuffer sb = new StringBuffer();
	boolean newLine = true;
	int i=0;
	while (i < text.length()) {
	    if (newLine) {
		newLine = false;
		int temp = text.indexOf( "--", i);
		if (temp==i) {
		    i = text.indexOf( '\n', i);
		    if (i == -1) break;
		}
	    }
	    int c = text.charAt( i++);
	    if (c=='\n' || c=='\r') newLine = true;
	    sb.append( (char)c);
	}
	return sb.toString();
    }



}
