/*
 * Builds members that sync through a relay server on a free local port. Each member gets a store
 * that TelespaceImpl.main creates with "update", and a ManagerImpl over two connections to it. The
 * first test lets both transceivers run on their schedules and waits on a latch until the removal
 * done in bob's listener reaches alice. The second calls sync by hand to show that a delta stays
 * in the sender's relaydeltas table until the relay runs, and stays at the relay until the
 * addressee has the telespace. members collects every ManagerImpl so that @After can stop each of
 * them.
 */
package o5.aeiou.teledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import o5.aeiou.relay.RelayServer;
import o5.aeiou.relay.TransceiverImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two members, each with its own store, sync through the relay stand-in on 127.0.0.1,
 * as ManagerImpl.main shows.
 */
public class ManagerImplTest {

	static {
		// Set in a static block so it takes effect before any test loads the driver; the Derby
		// error log then goes to the temp directory rather than the working directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	/**
	 * A fresh folder for each test, so every test starts with empty stores that are deleted
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List members = new ArrayList();

	/** Stops the syncs of the members, whose stores go with the test. */
	@After
	public void stopSyncs() {
		for (int i = 0; i < members.size(); i++) {
			((Manager)members.get(i)).getTransceiver().schedule(Integer.MAX_VALUE, true);
		}
	}

	/**
	 * Binding to port 0 lets the system choose a free port; the socket is closed so the relay can
	 * bind that port later.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * A daemon thread because nothing stops the relay; it must not keep the JVM alive after the
	 * tests.
	 */
	private static void startRelay(int port) {
		Thread t = new Thread(new RelayServer(port));
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Auto-commit is off, so every read has to be followed by a commit, as kept does.
	 */
	private static Connection open(String path) throws Exception {
		Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
		Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + path);
		conn.setAutoCommit(false);
		conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		return conn;
	}

	/** A member with its own store made by TelespaceImpl's update. */
	private ManagerImpl member(String userId, int port) throws Exception {
		String path = new File(tmp.getRoot(), userId).getPath();
		TelespaceImpl.main(new String[] {path, "update"});
		// Registered in members so stopSyncs reaches it even when the test fails.
		ManagerImpl m = new ManagerImpl(userId, "127.0.0.1", port, open(path), open(path));
		members.add(m);
		return m;
	}

	/**
	 * The commit ends the read transaction, so a later count sees what the transceiver has sent or
	 * stored in the meantime.
	 */
	private static int kept(Manager m) throws Exception {
		ResultSet rs = m.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM relaydeltas");
		rs.next();
		int n = rs.getInt(1);
		rs.close();
		m.getConnection().commit();
		return n;
	}

	/**
	 * Each side needs its own telespace listing the other; the second test joins dave only later
	 * to show the relay holding the delta.
	 */
	private static void join(Manager m, String other) throws Exception {
		m.createTelespace("test_space", "test_space");
		m.getTelespace("test_space").addMember(other);
	}

	@Test
	public void recordAddedByOneMemberReachesTheOthersListener() throws Exception {
		int port = freePort();
		startRelay(port);
		ManagerImpl a = member("alice", port);
		ManagerImpl b = member("bob", port);
		join(a, "bob");
		join(b, "alice");
		final List received = new ArrayList();
		// Counted down by alice's listener; the test waits at most 20 seconds for it.
		final CountDownLatch removed = new CountDownLatch(1);
		b.addListener(new TelespaceListener() {
			public void notify(int type, Telespace ts, RecordSetEngine rse, long recordId) {
				if (type == 1) {
					try {
						Record rec = rse.getRecord(recordId);
						received.add(ts.getName() + " " + rec.getField("Field1") + "_" + rec.getField("Field2"));
						// Removing the record inside bob's listener produces the delta that
						// travels back to alice.
						rse.removeRecord(recordId);
					} catch (RecordSetException e) {
						e.printStackTrace();
					}
				}
			}
		});
		a.addListener(new TelespaceListener() {
			public void notify(int type, Telespace ts, RecordSetEngine rse, long recordId) {
				if (type == 3) {
					removed.countDown();
				}
			}
		});
		a.getTransceiver().schedule(100, true);
		b.getTransceiver().schedule(100, true);

		RecordSetEngine engine = a.getTelespace("test_space").getEngine("Test");
		// The add is wrapped in a forced transaction that is committed right after it.
		engine.forceTransaction();
		Record rec = engine.createRecord();
		// a value ending with a backslash, followed by another field
		rec.setField("Field1", "one:1\\");
		rec.setField("Field2", "two");
		engine.addRecord(rec);
		engine.commitTransaction();
		assertEquals(1, engine.getSize());

		// bob's listener removes the record, and the removal comes back to alice
		assertTrue(removed.await(20, TimeUnit.SECONDS));
		// The expected text is the telespace name, a space, Field1 with its single trailing
		// backslash, "_" and Field2, so the backslash survived the trip and did not swallow the
		// next field.
		assertEquals("[test_space one:1\\_two]", received.toString());
		// Both engines are empty, so the removal reached both stores.
		assertEquals(0, engine.getSize());
		assertEquals(0, b.getTelespace("test_space").getEngine("Test").getSize());
	}

	@Test
	public void deltasWaitUntilTheRelayTakesThemAndTheAddresseeCanProcessThem() throws Exception {
		int port = freePort();
		ManagerImpl a = member("carol", port);
		ManagerImpl b = member("dave", port);
		join(a, "dave");
		final List received = new ArrayList();
		b.addListener(new TelespaceListener() {
			public void notify(int type, Telespace ts, RecordSetEngine rse, long recordId) {
				received.add(type + " " + recordId);
			}
		});
		RecordSetEngine engine = a.getTelespace("test_space").getEngine("Test");
		Record rec = engine.createRecord();
		rec.setField("Field1", "x");
		engine.addRecord(rec);

		// no relay yet: the delta stays in carol's repository
		((TransceiverImpl)a.getTransceiver()).sync();
		// Without a relay the sync leaves the single delta in carol's repository.
		assertEquals(1, kept(a));
		startRelay(port);
		// Polls up to 100 times, 50 ms apart, and syncs each time, because the relay thread may
		// not be accepting connections yet.
		for (int i = 0; i < 100 && kept(a) > 0; i++) {
			Thread.sleep(50);
			((TransceiverImpl)a.getTransceiver()).sync();
		}
		assertEquals(0, kept(a));
		// dave has no such telespace yet: the relay keeps the delta
		((TransceiverImpl)b.getTransceiver()).sync();
		// Nothing arrives while dave lacks the telespace.
		assertEquals("[]", received.toString());
		join(b, "carol");
		((TransceiverImpl)b.getTransceiver()).sync();
		// After dave joins, one sync delivers the held delta as a single event for the record's
		// id.
		assertEquals("[1 " + rec.getId() + "]", received.toString());
		assertEquals("x", b.getTelespace("test_space").getEngine("Test").getRecord(rec.getId()).getField("Field1"));
		((TransceiverImpl)b.getTransceiver()).sync();
		// A further sync adds no event, so the delta is delivered once.
		assertEquals(1, received.size());
	}
}
