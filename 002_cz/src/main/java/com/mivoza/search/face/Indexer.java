package com.mivoza.search.face;

import java.io.IOException;

/**
 * Call init once, then indexDocument per document, then close.
 */
public interface Indexer {
    /**
     * @param dataSource  used with data source
     * @throws java.io.IOException if indexing problem
     */
    void init(DataSource dataSource) throws IOException;
    
    /**
     * @param doc  document that will be indexed
     * @throws java.io.IOException if indexing problem
     */
    void indexDocument(TpDocument doc) throws IOException ;

    /**
     * close indexer
     */
    void close();
}
