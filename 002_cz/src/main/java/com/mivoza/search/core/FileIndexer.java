/*
 * Adds documents to the Lucene index of a FileDataSource. init opens the index writer, each
 * indexDocument call turns one document into a Lucene Document, and close releases the writer.
 * Calls must follow that order, since indexDocument and close use the writer that init sets.
 */
package com.mivoza.search.core;

import com.mivoza.search.face.DataSource;
import com.mivoza.search.face.Indexer;
import com.mivoza.search.face.TpDocument;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class FileIndexer implements Indexer {
    FileDataSource dataSource = null;
    IndexWriter indexWriter = null;

    /* (non-Javadoc)
     * @see com.mivoza.search.face.Indexer#init(com.mivoza.search.face.DataSource)
     */
    public void init(DataSource ds) throws IOException {
        // The cast means init accepts only a FileDataSource; any other DataSource fails with
        // ClassCastException.
        dataSource = (FileDataSource)ds;
        indexWriter = dataSource.getIndexWriter();
    }
    
    /* (non-Javadoc)
     * @see com.mivoza.search.face.Indexer#indexDocument(com.mivoza.search.face.TpDocument)
     */
    public void indexDocument(TpDocument doc) throws IOException {

        Document document = new Document();
        document.add(Field.Text("contents", doc.getText()));
        // The category is stored as its decimal text; for example, CATEGORY_TASK becomes "2".
        document.add(Field.Text("category", new Integer(doc.getCategory()).toString()));
        document.add(Field.Text("idCustomer", doc.getIdCustomer().toString()));
        // Keyword keeps the id as one untokenized term, so it matches exactly, unlike the Text
        // fields above.
        document.add(Field.Keyword("id", String.valueOf(doc.getId())));

        indexWriter.addDocument(document);

    }

    /* (non-Javadoc)
     * @see com.mivoza.search.face.Indexer#close()
     */
    public void close() {
        // A failure while closing the writer is printed, not thrown, so callers are not told of
        // it.
        try {
            indexWriter.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
