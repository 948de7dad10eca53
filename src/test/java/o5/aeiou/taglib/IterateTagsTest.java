/*
 * Builds a fresh store with TelespaceImpl's update and adds image categories, images and glossary
 * terms to its "Sample School" telespace through a Manager. It then serves the web application in
 * embedded Jetty with that Manager as the "Jam2Manager" context attribute, and fetches gallery.jsp
 * for the Lakes category. The expected page lists the categories and terms in name order although
 * they were added in reverse. It lists only the Lakes images, Evening (Order 1) before Morning
 * (Order 2), so both the category parameter and the ordering are checked.
 */
package o5.aeiou.taglib;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Scanner;

import o5.aeiou.teledata.Manager;
import o5.aeiou.teledata.ManagerImpl;
import o5.aeiou.teledata.Record;
import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.Telespace;
import o5.aeiou.teledata.TelespaceImpl;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example page gallery.jsp iterates the records of the engines of a telespace with the
 * three iterate tags (declared in WEB-INF/tld/aeiou.tld of the web application), in Jetty.
 */
public class IterateTagsTest {

	static {
		// Sends Derby's log, written by the embedded database behind the Cloudscape URL, to the
		// temp directory instead of the working directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fields come as name, value pairs: {"Name", "Mountains"} sets Name to Mountains. An array of
	 * odd length throws ArrayIndexOutOfBoundsException on its last name.
	 */
	private static void add(Telespace ts, String engine, String[] fields) throws Exception {
		RecordSetEngine e = ts.getEngine(engine);
		Record r = e.createRecord();
		for (int i = 0; i < fields.length; i += 2) {
			r.setField(fields[i], fields[i + 1]);
		}
		e.addRecord(r);
		// ids are made of the time in ms and two random bits
		Thread.sleep(5);
	}

	@Test
	public void examplePageIteratesRecordsOfTelespaceEngines() throws Exception {
		String path = new File(tmp.getRoot(), "jam2db").getPath();
		TelespaceImpl.main(new String[] {path, "update"});
		// Loading the class runs the driver's static initializer, which registers it with
		// DriverManager, so the next line can open the URL.
		Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
		Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + path);
		conn.setAutoCommit(false);
		// A user id beginning with '#' does not sync (as RecordSetEngineImplTest notes), so no
		// relay is needed here.
		Manager manager = new ManagerImpl("#web", "127.0.0.1", 1, conn);
		Telespace ts = manager.getTelespaceByName("Sample School");
		add(ts, "ImageCategories", new String[] {"Name", "Mountains"});
		add(ts, "ImageCategories", new String[] {"Name", "Lakes"});
		add(ts, "Images", new String[] {"Category", "Lakes", "Title", "Morning", "Order", "2"});
		add(ts, "Images", new String[] {"Category", "Lakes", "Title", "Evening", "Order", "1"});
		add(ts, "Images", new String[] {"Category", "Mountains", "Title", "Peak", "Order", "3"});
		add(ts, "Glossary", new String[] {"Lang1", "water"});
		add(ts, "Glossary", new String[] {"Lang1", "stone"});

		// Port 0 lets the system choose a free port, which is read back from the connector once
		// the server has started.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		// the example page beside the web application, whose TLD aeiou.tld declares the tags
		webapp.setBaseResource(new ResourceCollection(new String[] {
				getClass().getResource("example").toExternalForm(), "001_cz/src/main/webapp" }));
		// Parent-first loading gives the webapp the teledata classes of the test classpath, so the
		// Manager put in the attribute is of the same class the tags cast it to.
		webapp.setParentLoaderPriority(true);
		webapp.setConfigurations(new Configuration[] {
				new AnnotationConfiguration(), new WebInfConfiguration(), new WebXmlConfiguration() });
		// The name matches Jam2DataTag.MANAGER, under which the tags look up the Manager in the
		// servlet context.
		webapp.setAttribute("Jam2Manager", manager);
		server.setHandler(webapp);
		server.start();
		try {
			int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
			InputStream in = new URL("http://127.0.0.1:" + port + "/gallery.jsp?category=Lakes").openStream();
			// The delimiter \A matches only at the start of input, so Scanner returns the whole
			// response as one token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			assertEquals("category Lakes\ncategory Mountains\nimage Evening\nimage Morning\nterm stone\nterm water\n", page);
		} finally {
			server.stop();
		}
	}
}
