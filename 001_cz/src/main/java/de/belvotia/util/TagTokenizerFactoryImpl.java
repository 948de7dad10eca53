package de.belvotia.util;

import java.io.IOException;
import java.io.Reader;

public class TagTokenizerFactoryImpl extends TagTokenizerFactory {
    
    
    //----------------- code ------------------
    
    
    /**
     * @param reader the Reader object to be used as input for creation of the new tokenizer
     * @see de.belvotia.util.TagTokenizerFactory#newTokenizer
     */
    public TagTokenizer newTokenizer( Reader reader) throws IOException {
	// Each call builds a separate tokenizer that reads the whole reader up front.
	return new TagTokenizerImpl( reader);
    }

}
