package o5.aeiou.teledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The maintenance tool TelespaceImpl: "update" creates the Cloudscape store, "info" lists it.
 */
public class TelespaceImplTest {

	static {
		// Keeps the store's log file out of the working directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(String path, String command) throws Exception {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bout, true, "UTF-8"));
		// Errors go to the same buffer, so the output keeps both streams in the order written.
		System.setErr(new PrintStream(bout, true, "UTF-8"));
		try {
			TelespaceImpl.main(new String[] {path, command});
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return bout.toString("UTF-8").replace("\r", "");
	}

	/**
	 * Lines are joined with "\n" and no trailing newline, matching the expected text.
	 */
	private static String join(String[] lines) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			sb.append(i == 0 ? "" : "\n").append(lines[i]);
		}
		return sb.toString();
	}

	@Test
	public void updateCreatesStoreAndInfoListsIt() throws Exception {
		String path = new File(tmp.getRoot(), "jam2db").getPath();
		String out = run(path, "update");
		// update prints 12 lines, and the last is its success message.
		assertEquals(out, 12, out.split("\n").length);
		assertEquals("Die Datenbank wurde aktualisiert", out.split("\n")[11]);
		String info = run(path, "info");
		// the members are ordered by telespace only
		String[] lines = info.split("\n");
		// Only indexes 3 to 5, the three member lines, are sorted. The headers and the other lines
		// keep their places.
		Arrays.sort(lines, 3, 6);
		assertEquals("Telespaces\n"
				+ "- Sample School: Sample School\n"
				+ "Mitglieder\n"
				+ "# Sample School: demo1 (1)\n"
				+ "# Sample School: demo2 (1)\n"
				+ "# Sample School: demo3 (1)\n"
				+ "Kontakte\n"
				+ "% demo1: a a/Examplecorp\n"
				+ "% demo2: a a/Examplecorp\n"
				+ "% demo3: a a/Examplecorp", join(lines));
	}

	/** The store that update makes serves the rest of teledata: a member added, the telespace map, a record marked read. */
	@Test
	public void storeServesMembersTelespaceMapAndReadMarks() throws Exception {
		String path = new File(tmp.getRoot(), "jam2db").getPath();
		run(path, "update");
		Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + path);
		conn.setAutoCommit(false);
		// a user id beginning with '#' does not sync
		Manager m = new ManagerImpl("#local", "127.0.0.1", 1, conn);
		// true for a member not yet in the store.
		assertTrue(m.addMember("eva", "Eva", "Nova", "eva@example.com"));
		assertEquals("eva@example.com", m.getMember("eva").getEmail());
		m.createTelespace("school", "School").addMember("eva");
		// The map goes from telespace id to name.
		assertEquals("{school=School}", m.getTelespaceMap().toString());

		RecordSetEngine engine = m.getTelespace("school").getEngine("Notes");
		Record r = engine.createRecord();
		r.setField("Text", "hello");
		engine.addRecord(r);
		// Marking unread, then read, checks both directions of the flag.
		engine.markAsRead(r.getId(), false);
		assertFalse(engine.isRead(r.getId()));
		engine.markAsRead(r.getId(), true);
		assertTrue(engine.isRead(r.getId()));
	}
}
