/*
 * Exercises the ProForm field store through the DAO that ProformDomain hands out once the test
 * application context is up; each stored entry is a category, a record id, a field name and its
 * content. The first test fills a fresh category and reads it back by field, record, search value,
 * category and id, then removes a record. The second stores a customer id field on two records and
 * reads the matching record through the customers logic.
 */
package cz.zenvovan.proform.dao;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import de.belvotia.dscript.FieldBean;

/** ProForm storage through ProformDomain, as the application wires it. */
public class ProformDaoImplTest {
	private static ProformDao dao;

	@BeforeClass
	public static void start() throws Exception {
		TestApplication.context();
		// The context is started first so that ProformDomain returns the DAO as the application
		// wires it.
		dao = ProformDomain.getInstance().getProformDao();
	}

	/**
	 * Fails unless the list holds exactly one field, so a call that yields nothing or duplicates
	 * stops the test here.
	 */
	private static FieldBean only(List fields) {
		assertEquals(1, fields.size());
		return (FieldBean) fields.get(0);
	}

	@Test
	public void storeLoadAndSearchByCategoryAndId() {
		// A category unique to this run keeps entries from earlier runs out of the counts below.
		String cat = "order" + System.currentTimeMillis();
		dao.store(cat, "r1", "status", "new");
		dao.store(cat, "r1", "status", "paid");
		dao.store(cat, "r1", "amount", "120");
		dao.store(cat, "r2", "status", "new");

		// Status was stored twice for r1 yet one field comes back with the later value, so storing
		// the same field again replaces it.
		assertEquals("paid", only(dao.loadField(cat, "r1", "status", null)).getContent());
		List record = dao.loadFields(cat, "r1", null, null);
		assertEquals(2, record.size());
		assertEquals("amount", ((FieldBean) record.get(0)).getField());
		assertEquals(2, dao.search(cat, null, "status", "new").size());
		// Three entries remain in the category: r1's status and amount plus r2's status.
		assertEquals(3, dao.loadRecords(cat, null, null, null).size());
		FieldBean pair = only(dao.loadCats(null, "r2"));
		assertEquals(cat, pair.getCategory());
		assertEquals("r2", pair.getId());

		dao.remove(cat, "r1");
		// After remove, check finds no fields of r1, and r2 is the only id left in the category.
		assertEquals(0, dao.check(cat, "r1").size());
		assertEquals("r2", only(dao.loadIds(cat, null)).getId());
	}

	/** The records that name a customer in their temp_customerId field. */
	@Test
	public void fieldsOfACustomer() throws Exception {
		String cat = "contract" + System.currentTimeMillis();
		// For example 1234567890123 % 1000000 = 890123, plus 1000 gives 891123; record b gets
		// customer + 1, which must not match.
		int customer = (int) (System.currentTimeMillis() % 1000000) + 1000;
		dao.store(cat, cat + "a", "temp_customerId", String.valueOf(customer));
		dao.store(cat, cat + "a", "title", "Support");
		dao.store(cat, cat + "b", "temp_customerId", String.valueOf(customer + 1));

		List<List<FieldBean>> fields = TaskpoolLowLevelDomain.getInstance().getCustomers().getFields(customer);
		// Only record a names this customer, so there is one inner list, holding a's two fields.
		assertEquals(1, fields.size());
		assertEquals(2, fields.get(0).size());
		assertEquals(cat + "a", fields.get(0).get(0).getId());
	}
}
