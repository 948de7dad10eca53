/*
 * Runs the database-backed search stack end to end. It indexes the sample documents through the
 * Indexer interface, then queries the same DataSource and prints every hit. The indexer must be
 * given the DataSource through init before any indexDocument call. It is closed before the search
 * runs, and the DataSource is closed last. Thirty passes over the four documents give 120 indexed
 * entries, and the query is the single word "je".
 */
package com.mivoza.search.test;

import com.mivoza.search.core.DbDataSource;
import com.mivoza.search.core.DbIndexer;
import com.mivoza.search.face.DataSource;
import com.mivoza.search.face.Indexer;
import com.mivoza.search.face.SearchResults;
import com.mivoza.search.face.TpDocument;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.lucene.queryParser.ParseException;

/**
 * Test DB frameworku.
 */
public class TestFramework {

	public TestFramework() throws SQLException, IOException,
			ClassNotFoundException, ParseException {

		//připoj databázi
		Class.forName("com.mysql.jdbc.Driver");
		String url = "jdbc:mysql://localhost/search";
		Connection connection = DriverManager.getConnection(url, "root", "<db-password>");

		DataSource dataSource = new DbDataSource("lucene_search", connection, 1, 2);
		//vytvoření indexeru
		Indexer indexer = new DbIndexer();
		indexer.init(dataSource);

		//naplnění indexu
		int iterations=30;
		for (int i=0; i<iterations; i++) {
			System.out.println(" "+i);
			indexer.indexDocument(CreateTestDocuments.getDoc1());
			indexer.indexDocument(CreateTestDocuments.getDoc2());
			indexer.indexDocument(CreateTestDocuments.getDoc3());
			indexer.indexDocument(CreateTestDocuments.getDoc4());			
		}
		indexer.close();
		
		// Hits are read by position from 0 to getCount() minus 1, and each one is printed through
		// its toString.
		SearchResults dbSearchResults = dataSource.search("je");
		for (int i=0; i<dbSearchResults.getCount(); i++) {
			TpDocument document = dbSearchResults.getDocument(i);
			System.out.println(document);
		}

		//close		
		dataSource.close();
	}

	public static void main(String[] args) {
		try {
			new TestFramework();
			System.out.println("konec!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
