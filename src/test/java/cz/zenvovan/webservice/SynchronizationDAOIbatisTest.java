/*
 * Checks the SynchronizationDAO from the application context. Two entries are created, and the
 * first is read back, changed and updated while the second must keep its count. The first is then
 * deleted.
 */
package cz.zenvovan.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.webservice.beans.Synchronization;

/** The queue of connector calls that are tried again. */
public class SynchronizationDAOIbatisTest {
	private static SynchronizationDAO dao;

	@BeforeClass
	public static void start() throws Exception {
		dao = (SynchronizationDAO) TestApplication.context().getBean("synchronizationDAO");
	}

	/**
	 * Scans every entry for the connector name and returns the first match, or null; the names
	 * carry System.nanoTime so each run's entries are distinct.
	 */
	private static Synchronization find(String connector) {
		for (Synchronization s : dao.getEntrys()) {
			if (connector.equals(s.getConnectorName())) {
				return s;
			}
		}
		return null;
	}

	/** A failed retry counts on its own entry only. */
	@Test
	public void retryUpdatesOnlyItsEntry() {
		String a = "a" + System.nanoTime();
		String b = "b" + System.nanoTime();
		for (String name : new String[] { a, b }) {
			Synchronization s = new Synchronization();
			s.setConnectorName(name);
			s.setParams(new byte[] { 1, 2, 3 });
			s.setDate(1000L);
			s.setCount(1);
			dao.createEntry(s);
		}
		Synchronization first = find(a);
		// The params bytes come back unchanged from the store.
		assertEquals(true, Arrays.equals(new byte[] { 1, 2, 3 }, first.getParams()));
		first.setCount(2);
		first.setDate(2000L);
		dao.updateEntry(first);

		assertEquals(2, find(a).getCount());
		assertEquals(2000L, find(a).getDate());
		// Entry b still has count 1, so the update touched only the entry with first's id.
		assertEquals(1, find(b).getCount());
		dao.deleteEntry(first.getId());
		assertNull(find(a));
	}
}
