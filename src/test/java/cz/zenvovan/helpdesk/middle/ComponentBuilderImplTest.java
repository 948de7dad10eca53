/*
 * Exercises the helpdesk component builder against the store that the test application starts.
 * Each test creates components, stores them, reads them back by id or by metatag conditions, and
 * deletes them: a helpdesk pool tied to a task pool, filters with user filters, dynamic fields
 * with options, and an inquiry with a comment mapping. A clock-derived suffix varies names and ids
 * from run to run. One builder is made before all tests, and its cache is shared, so a read after
 * a store may return the cached object unless forget drops it.
 */
package cz.zenvovan.helpdesk.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.ComponentConstants;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestData;

/** Helpdesk components in the component store, through the builder the application wires. */
public class ComponentBuilderImplTest {
	private static ComponentBuilder builder;
	/**
	 * Clock milliseconds modulo 10,000,000, so always below ten million; tests add 1 to 4 for
	 * user, customer, task and history ids, e.g. 4,321,000 gives user 4,321,001.
	 */
	private static int unique = (int) (System.currentTimeMillis() % 10000000);

	@BeforeClass
	public static void start() throws Exception {
		// The application context is started before the factory is asked for the builder, so the
		// builder every test uses is the wired one.
		TestApplication.context();
		builder = HelpdeskFactory.newInstance().getComponentBuilder();
	}

	/** Drops a component from the builder's cache, so that it is read from the store again. */
	private static void forget(AbstractComponent c) {
		// The cache is looked up with a new IdPattern of the same id; the assertNotSame after the
		// reload checks that the entry was really dropped.
		ComponentBuilderImpl.getCache().remove(new IdPattern(c.getComponentId()));
	}

	@Test
	public void helpdeskPoolOfATaskPool() throws Exception {
		int jpid = TestData.pool(TestData.customer("Helpdesk " + unique), "Helpdesk " + unique, false);

		// Asking by task pool id yields an initialized helpdesk pool whose metatag 87 is already
		// "1" before anything is set.
		HelpdeskPool pool = builder.getHelpdeskPoolByJpid(jpid);
		assertTrue(pool.isInitialized());
		assertEquals("1", pool.getMetatag(87));
		assertEquals(jpid, builder.getJobpoolByComponentPoolId(pool.getComponentId()).intValue());

		// Bold copies of the suffix are appended until the page has at least 300 characters, so
		// its value runs well past the first 100 characters used by the search checks at the end.
		StringBuilder page = new StringBuilder("<p>Dobrý den</p>");
		while (page.length() < 300) {
			page.append(" <b>").append(unique).append("</b>");
		}
		pool.setMetatag(10, page.toString());
		pool.setSentEmailSubjectCZ("Požadavek přijat");
		pool.setWebInterfaceEnabled("1");
		pool.setEmailActive("0");
		pool.setMetatag(ComponentConstants.METATAGID_LDAP_ACTIVE, "1");
		pool.setMetatag(ComponentConstants.METATAGID_LDAP_URL, "ldap://127.0.0.1:10389");
		pool.setMetatag(ComponentConstants.METATAGID_LDAP_SEARCH_BASE, "ou=people,o=hd" + unique);
		pool.setMetatag(ComponentConstants.METATAGID_DB_DRIVER, "com.mysql.jdbc.Driver");
		// The quotes and braces in this pattern must come back verbatim after the store and
		// reload.
		pool.setMetatag(ComponentConstants.METATAGID_DB_SEARCH_LOGGIN_PATTERN,
				"select count(*) from myuser where id='{0}' and pwd=\"{1}\"");
		// Metatag 9999 is set only to check that it does not survive: the reload returns an empty
		// string for it.
		pool.setMetatag(9999, "not a pool metatag");
		pool.store();
		// Without dropping the cached pool, the next read could return this same object and prove
		// nothing about what was stored.
		forget(pool);

		HelpdeskPool read = builder.getHelpdeskPoolByJpid(jpid);
		assertNotSame(pool, read);
		assertEquals(pool.getComponentId(), read.getComponentId());
		assertEquals(page.toString(), read.getMetatag(10));
		assertEquals("Požadavek přijat", read.getSentEmailSubjectCz());
		assertEquals("1", read.getWebInterfaceEnabled());
		assertEquals("0", read.getEmailActive());
		assertEquals("1", read.getMetatag(87));
		assertEquals("ldap://127.0.0.1:10389", read.getMetatag(ComponentConstants.METATAGID_LDAP_URL));
		assertEquals("select count(*) from myuser where id='{0}' and pwd=\"{1}\"",
				read.getMetatag(ComponentConstants.METATAGID_DB_SEARCH_LOGGIN_PATTERN));
		assertEquals("", read.getMetatag(9999));

		// found by content, also by a value longer than the indexed 100 characters
		Map<Integer, String> conds = new HashMap<Integer, String>();
		conds.put(ComponentConstants.METATAGID_LDAP_SEARCH_BASE, "ou=people,o=hd" + unique);
		// The search base carries the run's suffix, so exactly one stored pool matches it.
		assertEquals(1, builder.getHelpdeskPoolCollection(conds).size());
		// Conditions accumulate in the map, so this search has both the search base and the full
		// page text, and it must still find the reloaded pool.
		conds.put(10, page.toString());
		assertTrue(builder.getHelpdeskPoolCollection(conds).contains(read.getComponentId()));
		// The same key replaces the page condition; its first 100 characters alone match nothing,
		// so a value that is only a prefix does not count as a match.
		conds.put(10, page.substring(0, 100));
		assertEquals(0, builder.getHelpdeskPoolCollection(conds).size());
	}

	@Test
	public void filterUserFilterAndDynamicFieldWithOptions() {
		int user = unique + 1;
		HelpdeskFilter filter = builder.getHelpdeskFilter();
		filter.setName("Mine");
		filter.setCondition("j.takenBy = #logged.id#");
		filter.setUser(user);
		filter.setPoolId(3);
		filter.store();
		HelpdeskUserFilter uf = builder.getHelpdeskUserFilter();
		uf.setUser_id(String.valueOf(user));
		uf.setFilter_id(filter.getComponentId());
		uf.setVisible("1");
		uf.store();

		Map<Integer, Integer> conds = new HashMap<Integer, Integer>();
		// Key 212 is searched with the user id set through setUser; the single filter stored for
		// this user is the expected hit.
		conds.put(212, user);
		Collection filters = builder.getHelpdeskFilterCollection(conds);
		assertEquals(1, filters.size());
		// The collection holds Integer component ids, which are unboxed to load the full filter.
		HelpdeskFilter readFilter = builder.getHelpdeskFilter(((Integer) filters.iterator().next()).intValue());
		assertEquals("j.takenBy = #logged.id#", readFilter.getCondition());
		assertEquals(3, readFilter.getPoolId());
		conds.clear();
		// Key 214 takes the filter's component id, the value stored through setFilter_id.
		conds.put(214, filter.getComponentId());
		Collection ufs = builder.getHelpdeskUserFilterCollection(conds);
		assertEquals(1, ufs.size());
		assertEquals("1", builder.getHelpdeskUserFilter(((Integer) ufs.iterator().next()).intValue()).getVisible());

		// Deleting by user id must remove the user filter as well as the filter; the still-loaded
		// key 214 condition checks the user filter first.
		builder.deleteHelpdeskFilterByUserId(user);
		assertEquals(0, builder.getHelpdeskUserFilterCollection(conds).size());
		conds.clear();
		conds.put(212, user);
		assertEquals(0, builder.getHelpdeskFilterCollection(conds).size());

		int customer = unique + 2;
		HelpdeskDynamicField field = builder.getHelpdeskDynamicField();
		field.setName("Severity");
		field.setIdCustomer(customer);
		field.setType(2);
		field.store();
		// Two options, level1 and level2, with sort values 1 and 2 are tied to the field through
		// its component id.
		for (int i = 1; i <= 2; i++) {
			HelpdeskOptionDynamicField option = builder.getHelpdeskOptionDynamicField();
			option.setIdDynamicField(field.getComponentId());
			option.setOptionIdent("level" + i);
			option.setSort(i);
			option.store();
		}

		HelpdeskDynamicField readField = builder.getHelpdeskDynamicFieldByName("Severity", customer);
		assertEquals(field.getComponentId(), readField.getComponentId());
		assertEquals(2, readField.getType());
		conds.clear();
		conds.put(235, field.getComponentId());
		Set<String> idents = new HashSet<String>();
		for (Object id : builder.getHelpdeskOptionDynamicFieldCollection(conds)) {
			idents.add(builder.getHelpdeskOptionDynamicField(((Integer) id).intValue()).getOptionIdent());
		}
		// The idents are compared as sets, so the order the collection returns does not matter.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("level1", "level2")), idents);

		// Deletion takes the customer id, not the field id, and must remove both the field and its
		// options.
		builder.deleteHelpdeskDynamicField(customer);
		assertNull(builder.getHelpdeskDynamicFieldByName("Severity", customer));
		assertEquals(0, builder.getHelpdeskOptionDynamicFieldCollection(conds).size());
	}

	@Test
	public void inquiryAndCommentMappingOfATask() {
		int jid = unique + 3;
		HelpdeskInquiry inquiry = builder.getHelpdeskInquiry();
		inquiry.setMetatag(ComponentConstants.METATAG_NAME, "Eva Nová");
		inquiry.setMetatag(ComponentConstants.METATAG_SUBJECT, "Printer");
		// Metatag 53 holds the task id, which is how getHelpdeskInquiryByJid finds this inquiry
		// later.
		inquiry.setMetatagAsInt(53, jid);
		inquiry.store();

		HelpdeskComment comment = builder.getHelpdeskComment();
		comment.setMetatag(111, "2");
		comment.setMetatag(116, "1");
		comment.store();
		int hsid = unique + 4;
		HelpdeskCommentMapping mapping = builder.getHelpdeskCommentMapping();
		// The mapping links the history id under 207 to the comment's component id under 208;
		// getHelpdeskCommentByHsid follows it back to the comment.
		mapping.setMetatagAsInt(207, hsid);
		mapping.setMetatagAsInt(208, comment.getComponentId());
		mapping.store();

		HelpdeskInquiry read = builder.getHelpdeskInquiryByJid(jid);
		assertNotNull(read);
		assertEquals(inquiry.getComponentId(), read.getComponentId());
		assertEquals("Eva Nová", read.getMetatag(ComponentConstants.METATAG_NAME));
		assertEquals("Printer", read.getMetatag(ComponentConstants.METATAG_SUBJECT));

		HelpdeskComment readComment = builder.getHelpdeskCommentByHsid(hsid);
		assertEquals(comment.getComponentId(), readComment.getComponentId());
		assertEquals("2", readComment.getMetatag(111));
		Map<Integer, Set<Integer>> byHistory = new HashMap<Integer, Set<Integer>>();
		// A set value matches any of its members: hsid - 1000 has no mapping, so one result is
		// expected.
		byHistory.put(207, new HashSet<Integer>(java.util.Arrays.asList(hsid - 1000, hsid)));
		assertEquals(1, builder.getHelpdeskCommentMappingCollection(byHistory).size());

		// Deletion takes a set of task ids; after it the lookup by task id returns null.
		builder.deleteHelpdeskInquiryByJid(new HashSet<Integer>(java.util.Arrays.asList(jid)));
		assertNull(builder.getHelpdeskInquiryByJid(jid));
	}
}
