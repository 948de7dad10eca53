/*
 * Fills a Lucene index, stored through a DbDirectory on a MySQL connection, with the four sample
 * documents repeated twenty times, eighty entries in all. The constructor does the whole job. It
 * opens the connection, wraps it in the directory, creates an IndexWriter with the create flag set
 * so the index starts empty, and adds each document through indexDoc. It then closes the
 * directory, the writer and the connection. main only runs the constructor and prints any
 * exception.
 */
package com.mivoza.search.test;

import com.mivoza.search.core.DbDirectory;
import com.mivoza.search.face.TpDocument;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class IndexDocs {

	/**
	 * Puts the text into a tokenized, stored contents field and the id into an untokenized keyword
	 * field, so a search on the id matches it as one exact term.
	 */
	private void indexDoc(IndexWriter indexWriter, TpDocument tpDocument) throws IOException {
		Document document = new Document();
		document.add(Field.Text("contents", tpDocument.getText()));
		document.add(Field.Keyword("id", String.valueOf(tpDocument.getId())));
		indexWriter.addDocument(document);
	}

	public IndexDocs() throws ClassNotFoundException, SQLException, IOException {
		
		//připoj databázi
		Class.forName("com.mysql.jdbc.Driver");
		String url = "jdbc:mysql://localhost/search";
		Connection connection = DriverManager.getConnection(url, "root", "<db-password>");

		//dbdirectory
		DbDirectory dbDirectory = new DbDirectory(1, "lucene_search", connection);
		//vytvoření indexeru
		IndexWriter indexWriter = new IndexWriter(dbDirectory, new StandardAnalyzer(), true);

		//naplnění indexu
		for (int i=0; i<20; i++) {
			// Each pass re-adds ids 1 to 4, so after 20 passes every id appears in 20 separate
			// index entries.
			System.out.println("step: "+i);
			indexDoc(indexWriter, CreateTestDocuments.getDoc1());
			indexDoc(indexWriter, CreateTestDocuments.getDoc2());
			indexDoc(indexWriter, CreateTestDocuments.getDoc3());
			indexDoc(indexWriter, CreateTestDocuments.getDoc4());
		}

		//close		
		dbDirectory.close();
		indexWriter.close();
		connection.close();
	}

	public static void main(String[] args) {
		try {
			new IndexDocs();
			System.out.println("konec");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
