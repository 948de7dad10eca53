/*
 * Builds a file index of the four test documents in a temporary folder before every test. Each
 * test then searches it through FileDataSource and through the helpdesk's FulltextSearchDAO, and
 * checks how each of them reports a malformed query.
 */
package com.mivoza.search.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivoza.search.face.DataSource;
import com.mivoza.search.face.Indexer;
import com.mivoza.search.face.SearchResults;
import com.mivoza.search.face.TpDocument;
import com.mivoza.search.test.CreateTestDocuments;

import cz.zenvovan.helpdesk.dao.FulltextSearchDAO;
import cz.zenvovan.jobpool.TaskpoolProperties;

import java.util.Collections;

import org.apache.lucene.queryParser.ParseException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Index the test documents into a file index and search them as the helpdesk does.
 */
public class FileSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String path;

    @Before
    public void index() throws Exception {
        // TemporaryFolder gives each test its own empty folder, so the index is rebuilt for every
        // test.
        path = folder.getRoot().getPath();
        FileDataSource dataSource = new FileDataSource(path, true);
        Indexer indexer = new FileIndexer();
        indexer.init(dataSource);
        indexer.indexDocument(CreateTestDocuments.getDoc1());
        indexer.indexDocument(CreateTestDocuments.getDoc2());
        indexer.indexDocument(CreateTestDocuments.getDoc3());
        indexer.indexDocument(CreateTestDocuments.getDoc4());
        indexer.close();
        dataSource.close();
        // Points the helpdesk properties at this folder, and the DAO searches below expect the
        // documents indexed here.
        TaskpoolProperties.setLogosPatch(path);
    }

    @Test
    public void searchFindsTheDocumentsHighlighted() throws Exception {
        // The DAO returns the set of matching ids, and only document 4 contains the term.
        assertEquals(Collections.singleton(4), FulltextSearchDAO.search("Mars", 1));

        DataSource dataSource = new FileDataSource(path);
        SearchResults results = dataSource.search("hurikán");
        assertEquals(1, results.getCount());
        TpDocument document = results.getDocument(0);
        assertEquals(3, document.getId());
        assertEquals(new Integer(2), document.getIdCustomer());
        assertEquals(TpDocument.CATEGORY_COMMENT, document.getCategory());
        // The query is lowercase, yet both the capitalized and the lowercase word are wrapped, so
        // matching ignores case.
        assertTrue(document.getHighlightedText().startsWith("23. září 2005  8:48 <b><font color=\"red\">Hurikán</font></b> Rita"));
        assertTrue(document.getHighlightedText().contains("zabočil <b><font color=\"red\">hurikán</font></b> v"));
        dataSource.close();
    }

    @Test
    public void invalidQueryGivesParseException() throws Exception {
        DataSource dataSource = new FileDataSource(path);
        try {
            // The unclosed parenthesis makes the data source throw ParseException.
            dataSource.search("Mars AND (");
            fail("ParseException expected");
        } catch (ParseException e) {
            // expected
        }
        dataSource.close();
        // The DAO answers the same malformed query with an empty collection instead of an
        // exception.
        assertTrue(FulltextSearchDAO.search("Mars AND (", 1).isEmpty());
    }
}
