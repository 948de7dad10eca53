/*
 * Runs one Lucene query against an index stored in a database through DbDirectory, then prints the
 * hit count and the id field of every hit. The constructor does all the work, and main only
 * reports completion or prints the stack trace of any failure.
 */
package com.mivoza.search.test;

import com.mivoza.search.core.DbDirectory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;

/**
 * Test progr·mek
 */
public class TestSearcher {
	
	public TestSearcher() throws SQLException, IOException, ClassNotFoundException, ParseException {
		// Loading the driver class registers it with DriverManager, so the getConnection call
		// below can open the JDBC connection.
		Class.forName("com.mysql.jdbc.Driver");
		String url = "jdbc:mysql://localhost/search";
		Connection c = DriverManager.getConnection(url, "root", "PASSWORD");
		DbDirectory db = new DbDirectory(1, "lucene_search", c);
		FSDirectory dir = FSDirectory.getDirectory("d:\\programs\\eclipse\\workspace\\taskpool-search\\test\\", false);
		IndexSearcher searcher = new IndexSearcher(db);
		
		// Query text is parsed with StandardAnalyzer, and any term without a field prefix searches
		// the contents field.
		QueryParser parser = new QueryParser("contents", new StandardAnalyzer());
		Query query = parser.parse("je");
		Hits hits = searcher.search(query);
		
		System.out.println("pocet vysledku: "+hits.length());
		for (int i=0; i<hits.length(); i++){			
			System.out.println("zkousim cist: "+i);
			Document d = hits.doc(i);
			System.out.println("id: "+d.get("id"));
		}
		
		dir.close();
		db.close();
		searcher.close();
	}
	
	public static void main(String[] args) {		
		try {			
		 	new TestSearcher();
		 	System.out.println("konec !");
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
