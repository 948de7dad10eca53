/*
 * Runs a script that calls tp_log through the script interpreter, then reads the central log back
 * from a Cloudscape telespace store made in a temporary folder. The store and the log telespace
 * are created first. A copy of the application's taskpool.properties is then pointed at that store
 * through the comm.* settings and loaded into TaskpoolProperties. The script runs with standard
 * output captured. A finally block restores the global settings and Telecenter's manager before
 * the single written record is checked.
 */
package cz.zenvovan.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.util.Telecenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;
import java.util.Properties;
import java.util.ResourceBundle;

import o5.aeiou.teledata.Manager;
import o5.aeiou.teledata.ManagerImpl;
import o5.aeiou.teledata.Record;
import o5.aeiou.teledata.TelespaceImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;

/**
 * The script built-in tp_log logs to the file, the database and the central log; the central
 * logger writes a record to the telespace "Bellman Taskpool Central Log" of the store that the
 * comm.* settings of taskpool.properties name.
 */
public class FunctionLogTest {

	static {
		// Sends the embedded database's error log to the temp directory instead of the working
		// directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	/** Forgets Telecenter's manager, which belongs to this test's store. */
	static class Reset extends Telecenter {
		static void clear() {
			// Telecenter keeps its manager in a static field; clearing it keeps later code from
			// reusing the manager bound to this test's temporary store.
			manager = null;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tpLogWritesRecordToCentralLogTelespace() throws Exception {
		// the application's iBatis for the database logger
		TestApplication.context();
		String path = new File(tmp.getRoot(), "central").getPath();
		// Prepares the store at the path with the update command before the driver connects to it.
		TelespaceImpl.main(new String[] {path, "update"});
		Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
		Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + path);
		conn.setAutoCommit(false);
		// A separate reader on the same store; it later looks for the record that the script's
		// logger wrote.
		Manager reader = new ManagerImpl("#reader", "127.0.0.1", 1, conn);
		reader.createTelespace("Bellman Taskpool Central Log");

		// the application's settings with the store of the central log
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(TestApplication.WEBAPP, "WEB-INF/taskpool.properties"));
		p.load(in);
		in.close();
		p.setProperty("comm.datapath", path);
		p.setProperty("comm.synchost", "127.0.0.1");
		// a user id beginning with '#' does not sync
		p.setProperty("comm.userid", "#taskpool");
		File props = new File(tmp.newFolder("WEB-INF"), "taskpool.properties");
		OutputStream out = new FileOutputStream(props);
		p.store(out, null);
		out.close();
		tmp.newFolder("logos");
		File script = tmp.newFile("log.sbs");
		out = new FileOutputStream(script);
		out.write("function main() {\n  var r = tp_log(\"mail\", \"jana\", \"Mailbox checked\");\n}\n".getBytes("UTF-8"));
		out.close();

		// TaskpoolProperties holds the bundle, app root and logos path statically, so they are
		// saved here and put back in the finally block for the tests that follow.
		ResourceBundle oldBundle = TaskpoolProperties.getResourceBundle();
		String oldRoot = TaskpoolProperties.getAppRoot();
		String oldLogos = TaskpoolProperties.getLogosPatch();
		PrintStream oldOut = System.out;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Constructing TaskpoolProperties from the copied file replaces those static settings for
		// this run.
		new TaskpoolProperties(new FileSystemResource(props));
		System.setOut(new PrintStream(bout, true, "UTF-8"));
		try {
			de.belvotia.script.Test.main(new String[] {script.getPath()});
		} finally {
			System.setOut(oldOut);
			TaskpoolProperties.setResourceBundle(oldBundle);
			TaskpoolProperties.setAppRoot(oldRoot);
			TaskpoolProperties.setLogosPatch(oldLogos);
			Reset.clear();
		}
		// The script prints nothing itself, so the interpreter's parse message is the whole
		// output; carriage returns are dropped so the check holds with either line ending.
		assertEquals("Program parsed\n", bout.toString("UTF-8").replace("\r", ""));

		Collection records = reader.getTelespaceByName("Bellman Taskpool Central Log").getEngine("CentralLog").getRecordCollection();
		assertEquals(1, records.size());
		Record r = (Record)records.iterator().next();
		// Host is the url.login value of the copied settings, followed by the three tp_log
		// arguments in order.
		assertEquals(p.getProperty("url.login") + " mail jana Mailbox checked",
				r.getField("Host") + " " + r.getField("Category") + " " + r.getField("Developer") + " " + r.getField("Message"));
		// One or more digits each for day, month and hour, four for the year, two each for minutes
		// and seconds.
		assertTrue(r.getField("Timestamp"), r.getField("Timestamp").matches("\\d+\\.\\d+\\.\\d{4} \\d+:\\d\\d:\\d\\d"));
	}
}
