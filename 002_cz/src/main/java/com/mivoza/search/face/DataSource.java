package com.mivoza.search.face;

import java.io.IOException;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;

/**
 * getIndexSearcher may return null, as FileDataSource does when no index existed at construction
 * or after close.
 */
public interface DataSource {

    /**
     * @param table   ignored
     * @param row     ignored
     */
    void init(String table, String row);
    
    /**
     * close used indexSearcher
     * @throws java.io.IOException
     */
    void close() throws IOException;

    /**
     *
     * @param queryString string to search
     * @return Returns the searchResults.
     */
    SearchResults search(String queryString) throws IOException, ParseException;

	/**
	 * @return Returns the indexSearcher.
	 */
	IndexSearcher getIndexSearcher();

}
