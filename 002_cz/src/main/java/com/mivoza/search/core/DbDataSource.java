package com.mivoza.search.core;

import com.mivoza.search.face.DataSource;
import com.mivoza.search.face.SearchResults;

import java.io.IOException;
import java.sql.Connection;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * Data source over an index stored in a database table (see DbDirectory).
 */
public class DbDataSource implements DataSource {
    private String table;
    private Connection connection;
    private int id;
    private int mergeFactor;
    private IndexSearcher indexSearcher;
    private Analyzer analyzer;

    /**
     * @param table        table holding the index files
     * @param connection   database connection, closed by the caller
     * @param id           id of the index in the table
     * @param mergeFactor  merge factor of the index writer
     */
    public DbDataSource(String table, Connection connection, int id, int mergeFactor) {
        this.table = table;
        this.connection = connection;
        this.id = id;
        this.mergeFactor = mergeFactor;
        this.analyzer = new StandardAnalyzer();
    }

    /**
     * search in the index as it is now
     * @param queryString  string to search
     * @return search results
     * @throws java.io.IOException if indexing problem
     * @throws org.apache.lucene.queryParser.ParseException if invalid expression
     */
    public SearchResults search(String queryString) throws IOException, ParseException {
        // The searcher is closed and reopened on every search, so each query sees the index as
        // last written. Results of an earlier search were built on the searcher closed here.
        initSearcher();
        // No searcher means no "segments" row exists yet, so nothing has been written for this id.
        if (indexSearcher == null) {
            throw new IOException("index is not prepared");
        }

        // Queries go against the "contents" field. They use the same analyzer instance as
        // getIndexWriter, so query terms are split like indexed ones.
        QueryParser queryParser = new QueryParser("contents", analyzer);
        Query query = queryParser.parse(queryString);

        Hits hits = indexSearcher.search(query);

        return new DbSearchResults(hits, query, analyzer);
    }

    private void closeSearcher() throws IOException {
        if (indexSearcher != null) {
            indexSearcher.close();
            indexSearcher = null;
        }
    }

    private void initSearcher() throws IOException {
        closeSearcher();
        DbDirectory dbDirectory = new DbDirectory(id, table, connection);

        // Lucene keeps its list of segments in the file "segments". Without it there is no index
        // to open.
        if (dbDirectory.fileExists("segments")) {
            indexSearcher = new IndexSearcher(dbDirectory);
        }
    }

    /* (non-Javadoc)
     * @see com.mivoza.search.face.DataSource#init(java.lang.String, java.lang.String)
     */
    public void init(String table, String row) {
    }

    /* (non-Javadoc)
     * @see com.mivoza.search.face.DataSource#close()
     */
    public void close() throws IOException {
        closeSearcher();
    }

    /**
     * @return index writer
     */
    public IndexWriter getIndexWriter() throws IOException {
        DbDirectory dbDirectory = new DbDirectory(id, table, connection);
        // The index is created only when there is no "segments" row, so an existing index is
        // appended to rather than wiped.
        boolean create = !dbDirectory.fileExists("segments");
        IndexWriter indexWriter = new IndexWriter(dbDirectory, analyzer, create);
        // A higher merge factor means fewer merges while adding documents but more segments to
        // search.
        indexWriter.mergeFactor = mergeFactor;
        return indexWriter;
    }

    /**
     * @return Returns the indexSearcher.
     */
    public IndexSearcher getIndexSearcher() {
        // This is null before the first search, after close, or when no index exists.
        return indexSearcher;
    }

}
