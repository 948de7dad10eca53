/*
 * Parses tags of the form <name attr="value" ...> one at a time from a TextTokenizer and builds a
 * TagImpl for each. Any syntax error ends the whole process through fatalError.
 */
package de.belvotia.util;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

public class TagTokenizerImpl implements TagTokenizer {
    
    //----------------- members ---------------
    
    protected TextTokenizer t;
    
    
    //----------------- code ------------------

    
    public TagTokenizerImpl( Reader reader) throws IOException {
	// Quotes are stripped from values, and lines starting with "--" are kept.
	t = new TextTokenizer( reader, true, false);
    }
    
    
    public boolean hasNext(){ return t.hasNext();}
    
    public AbstractTag next(){
	de.belvotia.util.Token token = t.next();
	if (token.xar!='<') t.fatalError( "Symbol '<' expected");
	String name = null;
	HashMap attributes = new HashMap();
	// Taken after '<' and the white space that follows it have been skipped, so it can point past
	// the line holding '<'.
	int line_number = t.getLineNumber();
	token = t.next();
	while (token.xar != '>') {
	    String attr_name = token.text;
	    if (attr_name==null) t.fatalError( "Identifier expected");
	    token = t.next();
	    // an identifier not followed by '=' is the tag name
	    if (token.xar != '=' ) {
		// The loop continues with the token already read. For <w type="x">, name becomes w; a
		// later bare identifier replaces an earlier one.
		name = attr_name;
		continue;
	    }
	    if (token.xar!='=') t.fatalError( "Symbol '=' expected");
	    token = t.next();
	    String attr_val = token.text;
	    if (attr_val==null) t.fatalError( "Identifier expected");
	    attributes.put( attr_name, attr_val);
	    token = t.next();
	}
	return new TagImpl( name, attributes, line_number);
    } 


}
