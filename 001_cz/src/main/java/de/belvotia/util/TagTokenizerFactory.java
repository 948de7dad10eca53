package de.belvotia.util;

import java.io.IOException;
import java.io.Reader;

/**
 * factory class for TagTokenizer instances *
*/
public abstract class TagTokenizerFactory {

    //----------------- code --------------------

    
    /** 
     * @return a new instance of the factory implementation *
     */
    static public TagTokenizerFactory newInstance() throws IOException {
	// Always returns TagTokenizerFactoryImpl. The IOException is declared but never thrown here.
	return new TagTokenizerFactoryImpl();
    }

    
    /**
     * creates a tokenizer reading from the given Reader *
     */
    abstract public TagTokenizer newTokenizer( Reader reader) throws IOException;

}
