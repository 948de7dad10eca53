package com.mivoza.search.core;

import com.mivoza.search.face.DataSource;

import java.io.IOException;

/**
 * Indexer over a DbDataSource: indexes the documents as FileIndexer does.
 */
public class DbIndexer extends FileIndexer {

    /* (non-Javadoc)
     * @see com.mivoza.search.face.Indexer#init(com.mivoza.search.face.DataSource)
     */
    public void init(DataSource ds) throws IOException {
        // Only a DbDataSource is accepted; any other data source fails this cast with a
        // ClassCastException. Indexing then writes through the writer the data source hands out.
        indexWriter = ((DbDataSource) ds).getIndexWriter();
    }

}
