/*
 * Runs the database-backed search stack end to end: the files of a Lucene directory are rows of
 * the lucene_search table, one per directory id and file name. DbDirectory objects with ids 7, 9
 * and 10 keep their rows apart in that shared table. One connection, opened before all tests and
 * closed after them, serves every test.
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

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.InputStream;
import org.apache.lucene.store.OutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The flows of the test mains (TestFramework, IndexDocs, TestSearcher, WriteToIndexTest)
 * against the project's MariaDB, in a database of their own.
 */
public class DbSearchTest {
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/";
    private static Connection connection;

    @BeforeClass
    public static void createTable() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        // Connects to an existing database only to create a separate one, then reconnects to that
        // one, so dropping it afterwards touches nothing else.
        Connection c = DriverManager.getConnection(URL + "jobpool?useSSL=false", "jobpool", "jobpool");
        c.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS jobpool_search");
        c.close();
        connection = DriverManager.getConnection(URL + "jobpool_search?useSSL=false", "jobpool", "jobpool");
        Statement s = connection.createStatement();
        // Dropping the table first gives each run empty rows, even when an earlier run stopped
        // before its cleanup.
        s.executeUpdate("DROP TABLE IF EXISTS lucene_search");
        s.executeUpdate("CREATE TABLE lucene_search (id INT NOT NULL, name VARCHAR(255) NOT NULL,"
                + " data LONGBLOB, modified BIGINT NOT NULL, PRIMARY KEY (id, name))");
        s.close();
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        connection.createStatement().executeUpdate("DROP DATABASE jobpool_search");
        connection.close();
    }

    /** TestFramework: DbIndexer over DbDataSource, then search. */
    @Test
    public void indexAndSearchThroughDataSource() throws Exception {
        DataSource dataSource = new DbDataSource("lucene_search", connection, 1, 2);
        try {
            // Before anything is indexed, the search must fail with this IOException rather than
            // return zero hits.
            dataSource.search("je");
            fail("empty index searched");
        } catch (IOException e) {
            assertEquals("index is not prepared", e.getMessage());
        }

        Indexer indexer = new DbIndexer();
        indexer.init(dataSource);
        // Ten rounds of the four test documents give 40 documents. All 40 match the first query,
        // while the second matches 10, one document per round.
        for (int i = 0; i < 10; i++) {
            indexer.indexDocument(CreateTestDocuments.getDoc1());
            indexer.indexDocument(CreateTestDocuments.getDoc2());
            indexer.indexDocument(CreateTestDocuments.getDoc3());
            indexer.indexDocument(CreateTestDocuments.getDoc4());
        }
        indexer.close();

        assertEquals(40, dataSource.search("je").getCount());
        SearchResults results = dataSource.search("Mars");
        assertEquals(10, results.getCount());
        // Index 9 is the last of those ten hits, and it must be the document with id 4 and
        // customer 1.
        TpDocument document = results.getDocument(9);
        assertEquals(4, document.getId());
        assertEquals(new Integer(1), document.getIdCustomer());
        assertTrue(document.getHighlightedText().contains("že <b><font color=\"red\">Mars</font></b> je"));
        dataSource.close();
    }

    /** IndexDocs then TestSearcher: IndexWriter and IndexSearcher straight on a DbDirectory of its own id. */
    @Test
    public void indexAndSearchThroughDirectory() throws Exception {
        DbDirectory dbDirectory = new DbDirectory(7, "lucene_search", connection);
        // The flag true creates a fresh index in directory 7, and the writer holds that
        // directory's write lock until it is closed.
        IndexWriter indexWriter = new IndexWriter(dbDirectory, new StandardAnalyzer(), true);
        for (int i = 0; i < 2; i++) {
            addDocument(indexWriter, CreateTestDocuments.getDoc1());
            addDocument(indexWriter, CreateTestDocuments.getDoc2());
            addDocument(indexWriter, CreateTestDocuments.getDoc3());
            addDocument(indexWriter, CreateTestDocuments.getDoc4());
        }
        try {
            // A second writer on the same id must time out on that lock; the message names the
            // table, the id and the lock file.
            new IndexWriter(new DbDirectory(7, "lucene_search", connection), new StandardAnalyzer(), false);
            fail("second writer got the write lock");
        } catch (IOException e) {
            assertEquals("Lock obtain timed out: Lock@lucene_search/7/write.lock", e.getMessage());
        }
        dbDirectory.close();
        indexWriter.close();

        // A new DbDirectory object with id 7 reads the rows the writer stored, so the index
        // outlives the objects that wrote it.
        IndexSearcher searcher = new IndexSearcher(new DbDirectory(7, "lucene_search", connection));
        Hits hits = searcher.search(new QueryParser("contents", new StandardAnalyzer()).parse("je"));
        // Two rounds of four documents give eight hits for the first term and two for the second,
        // and the first of those carries the stored id 3.
        assertEquals(8, hits.length());
        hits = searcher.search(new QueryParser("contents", new StandardAnalyzer()).parse("hurikán"));
        assertEquals(2, hits.length());
        assertEquals("3", hits.doc(0).get("id"));
        searcher.close();
    }

    private void addDocument(IndexWriter indexWriter, TpDocument tpDocument) throws IOException {
        Document document = new Document();
        // Text fields are tokenized and stored, while Keyword keeps the id as one untokenized
        // stored term, which is what get returns.
        document.add(Field.Text("contents", tpDocument.getText()));
        document.add(Field.Keyword("id", String.valueOf(tpDocument.getId())));
        indexWriter.addDocument(document);
    }

    /** WriteToIndexTest: a file written through createFile reads back; rename replaces the target. */
    @Test
    public void filesAreRows() throws Exception {
        DbDirectory db = new DbDirectory(9, "lucene_search", connection);
        OutputStream o = db.createFile("Ahoj");
        o.seek(0);
        // writeString stores a one-byte length before the 25 one-byte characters, which is why
        // fileLength later reads 26.
        o.writeString("Ahoj idi toto je test :-)");
        o.close();
        o = db.createFile("Nazdar");
        o.writeString("old");
        o.close();

        // Renaming onto an existing name replaces that file, so only one file is left.
        db.renameFile("Ahoj", "Nazdar");
        assertEquals(1, db.list().length);
        assertEquals(26, db.fileLength("Nazdar"));
        InputStream in = db.openFile("Nazdar");
        assertEquals("Ahoj idi toto je test :-)", in.readString());
        in.close();
        // Directory 10 does not see the file of directory 9, because rows are keyed by id as well
        // as by name.
        assertTrue(!new DbDirectory(10, "lucene_search", connection).fileExists("Nazdar"));
    }
}
