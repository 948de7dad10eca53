package com.mivoza.search.core;

import com.mivoza.search.face.SearchResults;
import com.mivoza.search.face.TpDocument;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Query;

/**
 * Search results of a data source: the documents are rebuilt from the stored fields
 * of the hits and highlighted for the query.
 */
public class DbSearchResults implements SearchResults {
    /**
     * Every document is rebuilt from these hits when asked for, with nothing cached.
     */
    private Hits hits;
    private Query query;
    private Analyzer analyzer;

    /**
     * @param hits        hits of the query
     * @param query       query executed
     * @param dataSource  data source searched
     */
    public DbSearchResults(Hits hits, Query query, FileDataSource dataSource) {
        // Searching and highlighting use the same analyzer, the one taken from the data source.
        this(hits, query, dataSource.getAnalyzer());
    }

    /**
     * @param hits      hits of the query
     * @param query     query executed
     * @param analyzer  analyzer used for searching
     */
    DbSearchResults(Hits hits, Query query, Analyzer analyzer) {
        this.hits = hits;
        this.query = query;
        this.analyzer = analyzer;
    }

    /* (non-Javadoc)
     * @see com.mivoza.search.face.SearchResults#getCount()
     */
    public int getCount() {
        return hits.length();
    }

    /* (non-Javadoc)
     * @see com.mivoza.search.face.SearchResults#getDocument(int)
     */
    public TpDocument getDocument(int index) throws IOException {
        // The index counts from 0 and must be below getCount().
        Document document = hits.doc(index);

        SimpleDocument tpDocument = new SimpleDocument();
        // The stored fields id, idCustomer and category must be present and numeric, or the
        // parsing throws a NumberFormatException.
        tpDocument.setId(Integer.parseInt(document.get("id")));
        tpDocument.setIdCustomer(new Integer(document.get("idCustomer")));
        tpDocument.setCategory(Integer.parseInt(document.get("category")));
        tpDocument.setText(document.get("contents"));
        // The Lucene score becomes a whole percentage, cut rather than rounded: a score of 0.734
        // gives 73.
        tpDocument.setScore((int) (hits.score(index) * 100));
        tpDocument.highlight(query, analyzer);

        return tpDocument;
    }

    /* (non-Javadoc)
     * @see com.mivoza.search.face.SearchResults#orderBy()
     */
    public void orderBy() {
        // the hits come from Lucene ordered by score, best first
    }

}
