/*
 * Searches a Lucene index kept in a "fulltext" subdirectory of the given path. The constructor
 * creates that directory, can empty it, and opens a searcher only if an index already exists
 * there. search parses the query against the "contents" field using the shared StandardAnalyzer.
 * Writers from getIndexWriter use the same directory and analyzer, and close releases the
 * searcher.
 */
package com.mivoza.search.core;

import com.mivoza.search.face.DataSource;
import com.mivoza.search.face.SearchResults;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;

public class FileDataSource implements DataSource {
    private Logger log = Logger.getLogger(getClass());

    private String fileName;
    /**
     * Null when no index with a segments file existed at construction, and again after close;
     * search uses this to detect an index it cannot use.
     */
    private IndexSearcher indexSearcher;
    /**
     * One StandardAnalyzer serves both query parsing and the writers from getIndexWriter, so terms
     * are split the same way when indexing and when searching.
     */
    private Analyzer analyzer;

    /**
     * @param fileName search file system path
     * @throws java.io.IOException if indexing problem
     */
    public FileDataSource(String fileName) throws IOException {
        this(fileName, false);
    }

    /**
     * @param fileName search file system path
     * @param createIndex     delete and recreate index
     * @throws java.io.IOException if indexing problem
     */
    public FileDataSource(String fileName, boolean createIndex) throws IOException {
        this.fileName = fileName;
        this.analyzer = new StandardAnalyzer();

        // File.mkdir creates only the last path level, so the given path itself must already exist
        // for the index directory to be made.
        File f = new File(fileName + File.separator + "fulltext");
        if (!f.exists()) {
            f.mkdir();
        }

        if (createIndex) {
            // Deletion runs before initSearcher, so the emptied directory has no segments file and
            // no searcher is opened on removed files.
            deleteIndex();
        }

        initSearcher();
    }

    /**
     * search
     * @param queryString  string to search
     * @return search results
     * @throws java.io.IOException if indexing problem
     * @throws org.apache.lucene.queryParser.ParseException if invalid expression
     */
    public SearchResults search(String queryString) throws IOException, ParseException {
        // A null searcher is reported as an IOException rather than as empty results.
        if (indexSearcher == null) {
            throw new IOException("index is not prepared");
        }

        // Bare terms in the query string are matched against the contents field, which FileIndexer
        // fills with the document text.
        QueryParser queryParser = new QueryParser("contents", getAnalyzer());
        Query query = queryParser.parse(queryString);

        Hits hits = indexSearcher.search(query);

        return new DbSearchResults(hits, query, this);
    }

    private void closeSearcher() throws IOException {
        if (indexSearcher != null) {
            indexSearcher.close();
            indexSearcher = null;
        }
    }

    private void initSearcher() throws IOException {
        // The false argument tells FSDirectory not to create the directory afresh, so existing
        // index files are left in place.
        FSDirectory fsDirectory = FSDirectory.getDirectory(fileName + File.separator + "fulltext", false);

        // The segments file marks an existing Lucene index; in an empty directory the searcher
        // stays null.
        if (fsDirectory.fileExists("segments")) {
            indexSearcher = new IndexSearcher(fsDirectory);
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
		FSDirectory fsDirectory = FSDirectory.getDirectory(fileName + File.separator + "fulltext", false);
		// Example: in a new fulltext directory with no segments file, create is true and the
		// writer starts a new index; once segments exists, create is false and documents are
		// appended.
		boolean create = !fsDirectory.fileExists("segments");
		return new IndexWriter(fsDirectory, getAnalyzer(), create);
    }

    /**
     * @return analyzer  used for indexing and searching
     */
    public Analyzer getAnalyzer() {
        return analyzer;
    }


    /**
     * @return Returns the indexSearcher.
     */
    public IndexSearcher getIndexSearcher() {
        return indexSearcher;
    }
    

    /**
     * Removes each file directly inside the fulltext directory but keeps the directory itself;
     * nothing happens if it does not exist.
     */
    private void deleteIndex() {
    	File f = new File(fileName + File.separator + "fulltext");
    	
    	if (f.exists()) {
    		File[] indexs = f.listFiles();
    		for (File index : indexs) {
    			index.delete();
    		}
    	} 
    }


}
