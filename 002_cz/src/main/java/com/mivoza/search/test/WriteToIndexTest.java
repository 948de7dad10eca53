/*
 * Writes one string into a new file in a DbDirectory backed by a JDBC connection, exercising the
 * directory's write path without building an index.
 */
package com.mivoza.search.test;

import com.mivoza.search.core.DbDirectory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.lucene.store.OutputStream;

/**
 * Test progr·mek
 */
public class WriteToIndexTest {
	
	public WriteToIndexTest() throws ClassNotFoundException, SQLException, IOException {
		Class.forName("com.mysql.jdbc.Driver");
		String url = "jdbc:mysql://localhost/search";
		Connection c = DriverManager.getConnection(url, "root", "PASSWORD");
		DbDirectory db = new DbDirectory(1, "lucene_search", c);
		OutputStream o = db.createFile("Ahoj");
		o.seek(0);
		o.writeString("Ahoj idi toto je test :-)");
		// Closing the stream before the connection lets any buffered bytes be written while the
		// connection is still open.
		o.close();
		
		c.close();
	}
	
	public static void main(String[] args) {		
		try {			
		 	new WriteToIndexTest();
		 	System.out.println("konec !");
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
