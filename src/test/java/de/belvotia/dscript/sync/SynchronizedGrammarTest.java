/*
 * Runs the SynchronizedGrammar command line against a Cloudscape store built in a temporary folder
 * and checks its printed output. The store and the Bellman Grammar telespace are created first
 * through a separate manager. Each run adds the given rule, if any, and prints the stored rules. A
 * second run with an empty rule therefore only lists what the first one stored.
 */
package de.belvotia.dscript.sync;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import o5.aeiou.teledata.ManagerImpl;
import o5.aeiou.teledata.TelespaceImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SynchronizedGrammar <path> <user> <rule> stores the rule in the telespace "Bellman Grammar"
 * of the Cloudscape store and lists the stored rules.
 */
public class SynchronizedGrammarTest {

	static {
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captures standard output as UTF-8 around one run of the tool for the user tester and
	 * restores the stream even if the tool throws.
	 */
	private String run(String path, String rule) throws Exception {
		PrintStream oldOut = System.out;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bout, true, "UTF-8"));
		try {
			SynchronizedGrammar.main(new String[] {path, "tester", rule});
		} finally {
			System.setOut(oldOut);
		}
		// Carriage returns and the first Transceiver startup line are removed, so only the rule
		// messages are compared, whatever the platform or transceiver name.
		return bout.toString("UTF-8").replace("\r", "").replaceFirst("Transceiver '.*' has been started\n", "");
	}

	@Test
	public void storesRuleAndListsRules() throws Exception {
		String path = new File(tmp.getRoot(), "grammar").getPath();
		TelespaceImpl.main(new String[] {path, "update"});
		Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
		Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + path);
		conn.setAutoCommit(false);
		// The telespace has to exist before the tool runs, so it is created here on the fresh
		// store.
		new ManagerImpl("#setup", "127.0.0.1", 1, conn).createTelespace("Bellman Grammar", "Bellman Grammar");

		assertEquals("Rule added\n[parent(X, Y) :- father(X, Y).]\n", run(path, "parent(X, Y) :- father(X, Y)."));
		// An empty rule prints no Rule added line; the list still shows the rule from the first
		// run, so it was kept in the store between runs.
		assertEquals("[parent(X, Y) :- father(X, Y).]\n", run(path, ""));
	}
}
