/*
 * Writes and reads the smaller records of a customer through the DAOs of TaskpoolLowLevelDomain:
 * templates and where they apply, notifications, autotasks and their processing, digest entries in
 * the e-mail log, and both kinds of POP3 mapping. Each test makes its own customer, creates a
 * record, reads it back through the lookups that filter it, changes it, and checks that delete
 * removes it. The domain is fetched once after the context starts and shared by all tests.
 */
package cz.zenvovan.jobpool.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Autotask;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.EmailLog;
import cz.zenvovan.jobpool.beans.Notification;
import cz.zenvovan.jobpool.beans.Pop3Mapping;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.UseTemplate;
import cz.zenvovan.jobpool.beans.User;

/** Templates, notifications, autotasks, e-mail log entries and POP3 mappings through their DAOs, as the application wires them. */
public class TaskRecordsTest {
	private static TaskpoolLowLevelDomain domain;

	@BeforeClass
	public static void start() throws Exception {
		// Builds the context first, so getInstance returns the domain as the application wires it.
		TestApplication.context();
		domain = TaskpoolLowLevelDomain.getInstance();
	}

	@Test
	public void templates() throws Exception {
		Customer c = TestData.customer("Templates");
		User dev = TestData.user("tpl-dev");
		User customer = TestData.user("tpl-customer");
		int poolId = TestData.pool(c, "Templates pool", false, dev, 8, customer, 2);
		Templates ts = domain.getTemplates();
		// a new customer gets the default CSV template
		assertEquals("CSV", ts.getTemplatesByCustomerId(c.getId()).get(0).getName());

		Template t = new Template();
		t.setCustomerId(c.getId());
		t.setName("Report");
		t.setFormat("html");
		t.setEncoding("UTF-8");
		t.setStatus(Template.STATUS_ACTIVE);
		t.setInDetail(true);
		// Use of the template in this pool, shown to the developer only; showCustomer is left
		// false.
		UseTemplate use = new UseTemplate(poolId);
		use.setUse(true);
		use.setShowDeveloper(true);
		t.getUsing().add(use);
		int id = ts.insert(t);
		assertTrue(id > 0);
		// The default CSV template plus this one.
		assertEquals(2, ts.getTemplatesByCustomerId(c.getId()).size());

		Map<Integer, UseTemplate> using = ts.getUsingFull(id, c.getId());
		assertTrue(using.get(poolId).isUse());
		assertTrue(using.get(poolId).isShowDeveloper());
		assertFalse(using.get(poolId).isShowCustomer());
		// With this argument the developer gets the template; with null he gets none, and the
		// customer gets none, since it is not shown to him.
		assertEquals(1, ts.getTemplateByUser(dev, new ArrayList<Integer>(Arrays.asList(poolId)), "5").size());
		assertEquals(0, ts.getTemplateByUser(dev, new ArrayList<Integer>(Arrays.asList(poolId)), null).size());
		assertEquals(0, ts.getTemplateByUser(customer, new ArrayList<Integer>(Arrays.asList(poolId)), "5").size());

		Template read = ts.getTemplate(id, c.getId());
		read.setName("Weekly report");
		// An empty using list turns the pool's use off on update, yet the full map below still
		// holds an entry for the pool.
		read.setUsing(new ArrayList<UseTemplate>());
		ts.update(read);
		assertEquals("Weekly report", ts.getTemplate(id, c.getId()).getName());
		assertFalse(ts.getUsingFull(id, c.getId()).get(poolId).isUse());
		read.setStatus(Template.STATUS_ERROR);
		// setStatusError writes the status set on the bean just before.
		ts.setStatusError(read);
		assertEquals(Template.STATUS_ERROR, ts.getTemplate(id, c.getId()).getStatus());

		// Delete is scoped by customer: a wrong customer id deletes nothing and returns false.
		assertFalse(ts.deleteTemplate(id, c.getId() + 1000));
		assertTrue(ts.deleteTemplate(id, c.getId()));
		assertNull(ts.getTemplate(id, c.getId()));
		// Only the default CSV template is left to delete.
		assertEquals(1, ts.deleteAll(c.getId()).intValue());
	}

	@Test
	public void notifications() throws Exception {
		Customer c = TestData.customer("Notifications");
		Notifications ns = domain.getNotifications();
		Notification n = new Notification();
		n.setCustomerId(c.getId());
		n.setConditions("task.stateId = 20");
		n.setMailTo("boss@example.com");
		n.setMailSubject("Finished");
		n.setMailBody("Task finished");
		// Inserted without an active flag, the notification is listed as active.
		ns.insert(n);

		List<Notification> active = ns.getActiveNotificationsByCustomerId(c.getId());
		assertEquals(1, active.size());
		Integer id = active.get(0).getId();
		// Deactivating moves it from the active list to the inactive one.
		ns.deactive(id);
		assertEquals(0, ns.getActiveNotificationsByCustomerId(c.getId()).size());
		assertEquals(id, ns.getInactiveNotificationsByCustomerId(c.getId()).get(0).getId());

		Notification read = ns.getNotification(id);
		read.setMailTo("team@example.com");
		read.setOwnAction(Boolean.TRUE);
		ns.update(read);
		assertEquals("team@example.com", ns.getNotification(id).getMailTo());
		assertEquals(Boolean.TRUE, ns.getNotification(id).getOwnAction());
		ns.delete(id);
		assertNull(ns.getNotification(id));
	}

	@Test
	public void autotasks() throws Exception {
		Customer c = TestData.customer("Autotasks");
		User creator = TestData.user("auto-creator");
		int poolId = TestData.pool(c, "Autotasks pool", false, creator, 2);
		Autotasks as = domain.getAutotasks();
		Autotask a = new Autotask();
		a.setName("Weekly backup");
		a.setCustomer(c.getId());
		a.setPool(poolId);
		a.setCreator(creator.getId());
		// Active is 1 here; the test later sets 2, and the task is then listed as not active.
		a.setActive(1);
		a.setFreqType(Autotask.FREQ_WEEKLY);
		// A trigger one second in the past makes the task due, so process includes it.
		a.setTriggerNextRun(System.currentTimeMillis() - 1000);
		as.create(a);

		List<Autotask> active = as.getAutotasksForCustomer(c.getId(), Autotasks.TYPE_ACTIVE);
		assertEquals(1, active.size());
		Autotask read = as.getAutotask(active.get(0).getId());
		assertEquals("Autotasks pool", read.getPoolName());
		assertEquals(creator.getId(), read.getCreatorForUser().getId());
		assertEquals(1, as.getAutotasksForUser(creator.getId(), Autotasks.TYPE_ACTIVE).size());
		assertTrue(ids(as.process()).contains(read.getId()));

		read.setActive(2);
		as.update(read);
		assertEquals(0, as.getAutotasksForCustomer(c.getId(), Autotasks.TYPE_ACTIVE).size());
		assertEquals(1, as.getAutotasksForCustomer(c.getId(), Autotasks.TYPE_NOT_ACTIVE).size());
		// Once inactive, the due task is no longer processed.
		assertFalse(ids(as.process()).contains(read.getId()));
		assertEquals(1, as.deleteAll(c.getId()).intValue());
		assertNull(as.getAutotask(read.getId()));
	}

	/**
	 * process returns a raw list, so each element is cast to Autotask, and any other element type
	 * throws ClassCastException; ids are strings here.
	 */
	private static List<String> ids(List<?> autotasks) {
		List<String> ids = new ArrayList<String>();
		for (Object a : autotasks) {
			ids.add(((Autotask) a).getId());
		}
		return ids;
	}

	/** Digest entries wait until the send time of their user and pool, then go away. */
	@Test
	public void emailLogs() throws Exception {
		Customer c = TestData.customer("Mails");
		User dev = TestData.user("mail-dev");
		int poolId = TestData.pool(c, "Mails pool", false, dev, 8);
		EmailLogs els = domain.getEmailLogs();
		// Inserted in sequence order 2 then 1, so the check below shows the list sorts by
		// sequence, not by insertion.
		for (int seq : new int[] { 2, 1 }) {
			EmailLog el = new EmailLog();
			el.setUser(dev);
			el.setJobpoolId(poolId);
			el.setJobSeqId(seq);
			el.setTitle("Task " + seq);
			el.setBody("<Body>" + seq + "</Body>");
			assertTrue(els.add(el));
		}
		Calendar now = Calendar.getInstance();
		// Lists the entries due up to now for this user and pool.
		List<?> entries = els.list(now, dev.getId(), poolId);
		assertEquals(2, entries.size());
		assertEquals(1, ((EmailLog) entries.get(0)).getJobSeqId());
		assertEquals(dev.getId(), ((EmailLog) entries.get(0)).getUser().getId());
		Calendar before = Calendar.getInstance();
		before.add(Calendar.HOUR_OF_DAY, -1);
		// An hour back none are due yet, since both were just logged.
		assertEquals(0, els.list(before, dev.getId(), poolId).size());

		// Deleting up to now removes both entries.
		assertTrue(els.delete(dev.getId(), poolId, now));
		assertEquals(0, els.list(now, dev.getId(), poolId).size());
	}

	@Test
	public void helpdeskPop3Mappings() throws Exception {
		Customer c = TestData.customer("Helpdesk mail");
		int poolId = TestData.pool(c, "Helpdesk mail pool", false);
		Pop3Mappings pms = domain.getPop3mappings();
		Pop3Mapping m = new Pop3Mapping();
		m.setPool(poolId);
		// The mapping holds a mail domain, not a full address.
		m.setEmail("example.com");
		m.setLdapUserId("jdoe");
		m.setLangId("cs");
		m.setAuthenticationId("ldap");
		int id = pms.create(m);
		assertTrue(id > 0);

		assertEquals(id, pms.getPop3mapping(poolId, "example.com").getId());
		// An address in that domain finds the mapping with these flags and not with the opposite
		// ones.
		assertEquals(id, pms.findMappedHelpdeskEmail("john@example.com", poolId, true, false).getId());
		assertNull(pms.findMappedHelpdeskEmail("john@example.com", poolId, false, true));
		m.setAuthenticationId("database");
		pms.update(m);
		assertEquals("database", pms.getPop3mapping(id).getAuthenticationId());
		// Filtered by authentication, the updated mapping is found.
		assertEquals(1, pms.getPop3mappings(poolId, "database").size());
		assertTrue(pms.deleteForPool(poolId));
		assertEquals(0, pms.getPop3mappings(poolId).size());
	}

	@Test
	public void taskpoolPop3Mappings() throws Exception {
		Customer c = TestData.customer("Taskpool mail");
		User u = TestData.user("mail-user");
		Pop3Mappings pms = domain.getPop3mappings();
		assertTrue(pms.insertTaskpoolMapping(new TaskpoolPop3Mapping(u.getId(), "mail-user@example.com", c.getId())));
		try {
			// A second mapping of the same address for the same customer is refused with a
			// RuntimeException.
			pms.insertTaskpoolMapping(new TaskpoolPop3Mapping(u.getId(), "mail-user@example.com", c.getId()));
			fail("an e-mail is mapped once per customer");
		} catch (RuntimeException expected) {
		}

		TaskpoolPop3Mapping found = pms.findMappedTaskpoolEmail("mail-user@example.com", c.getId());
		assertEquals("mail-user", found.getUser().getUsername());
		// Uniqueness leaves out the given id: with 0 the address is taken, and with the mapping's
		// own id it counts as unique, so saving the mapping unchanged is allowed.
		assertFalse(pms.isUniqueTaskpoolMapping("mail-user@example.com", 0, c.getId()));
		assertTrue(pms.isUniqueTaskpoolMapping("mail-user@example.com", found.getId(), c.getId()));

		found.setEmail("other@example.com");
		assertTrue(pms.updateTaskpoolMapping(found));
		assertEquals("other@example.com", pms.getTaskpoolPop3Mapping(found.getId()).getEmail());
		assertEquals(1, pms.getTaskpoolPop3Mappings(c.getId()).size());
		assertTrue(pms.deleteTaskpoolMapping(found.getId()));
		assertNull(pms.getTaskpoolPop3Mapping(found.getId()));
	}
}
