/*
 * Builds a store, creates a telespace that does not sync, and checks on its Core engine how
 * records are stored. It checks that an update raises the version from 1 to 2, that field queries
 * move from the old value to the new one, and that a removal leaves the queries and the size. It
 * also checks that an index built afterwards from the stored records gives the same answer.
 */
package o5.aeiou.teledata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records in the records/recordfields tables: versions and the field indexes
 * that getCollectionWithField reads.
 */
public class RecordSetEngineImplTest {

	static {
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void updatesMakeNewVersionsAndFieldQueriesFollowThem() throws Exception {
		String path = new File(tmp.getRoot(), "store").getPath();
		TelespaceImpl.main(new String[] {path, "update"});
		Class.forName("com.ihost.cs.jdbc.CloudscapeDriver");
		Connection conn = DriverManager.getConnection("jdbc:cloudscape:" + path);
		conn.setAutoCommit(false);
		// a user id beginning with '#' does not sync
		Manager m = new ManagerImpl("#local", "127.0.0.1", 1, conn);
		RecordSetEngine engine = m.createTelespace("perftest", "perftest").getEngine("Core");

		engine.forceTransaction();
		Record r1 = engine.createRecord();
		r1.setField("Order", "1");
		engine.addRecord(r1);
		// ids are made of the time in ms and two random bits
		Thread.sleep(5);
		Record r2 = engine.createRecord();
		r2.setField("Order", "2");
		engine.addRecord(r2);
		engine.commitTransaction();
		// The query returns the ids of the records whose field equals the value; only r1 has Order
		// "1".
		assertEquals("[" + r1.getId() + "]", engine.getCollectionWithField("Order", "1").toString());

		Record r = engine.getRecord(r1.getId());
		// A record reads back as version 1 after being added; the single update below makes it 2.
		assertEquals(1, r.getVersion());
		r.setField("Order", "3");
		engine.updateRecord(r);
		r = engine.getRecord(r1.getId());
		assertEquals(2, r.getVersion());
		assertEquals("3", r.getField("Order"));
		// After the update the old value "1" no longer matches, and only "3" finds r1.
		assertEquals("[]", engine.getCollectionWithField("Order", "1").toString());
		assertEquals("[" + r1.getId() + "]", engine.getCollectionWithField("Order", "3").toString());

		engine.removeRecord(r2.getId());
		assertEquals("[]", engine.getCollectionWithField("Order", "2").toString());
		// With r2 removed, only r1 counts toward the size.
		assertEquals(1, engine.getSize());
		// a new index reads the stored records
		assertEquals("[" + r1.getId() + "]", new IndexImpl(engine, "Order").getCollection("3").toString());
	}
}
