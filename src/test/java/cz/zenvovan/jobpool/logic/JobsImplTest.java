/*
 * Exercises tasks against the database of the context TestApplication starts: creating, taking and
 * moving them, their history and dynamic field values, the filtered and paged task list, the
 * default order, deadline visibility, statistics and archiving. Static helpers build the rows as
 * the workflow would. task sets a deadline relative to today; move rewrites the job row and then
 * adds a history entry; list builds a Filter, turns it into a ListTasksBean and executes it. Each
 * test makes its own customer, users and pool, so the lists it reads hold only its own tasks.
 */
package cz.zenvovan.jobpool.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cz.zenvovan.jobpool.TestData.customer;
import static cz.zenvovan.jobpool.TestData.pool;
import static cz.zenvovan.jobpool.TestData.user;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import cz.zenvovan.helpdesk.servlet.Filter;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.apps.MoveToArchiv;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.DynamicFieldValue;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.ListTasksBean;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;

/** Tasks, their history and dynamic field values, and the task list, through TaskpoolLowLevelDomain as the application wires it. */
public class JobsImplTest {
	/**
	 * Set once in start after the context is built; every test and helper reads it.
	 */
	private static TaskpoolLowLevelDomain domain;

	@BeforeClass
	public static void start() throws Exception {
		TestApplication.context();
		domain = TaskpoolLowLevelDomain.getInstance();
	}

	/** d.M.yyyy, days from today */
	static String day(int days) {
		// Calendar.add rolls over month and year ends, so any offset, negative ones too, gives a
		// real date.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		// Builds the date in the form the deadline text is compared in: no leading zeros, and
		// MONTH plus one since Calendar counts months from 0.
		return cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR);
	}

	static Job task(int poolId, User creator, String name, int deadlineDays, int priority) throws Exception {
		// Deadlines relative to today keep the tests valid on any day; a negative count such as -2
		// gives a task two days overdue.
		return TestData.task(poolId, creator, name, day(deadlineDays), priority);
	}

	static HistoryState history(Job j, User by, int stateId, Date when) {
		// Writes a history entry directly, each with a fresh bundle id, so a task's history can be
		// built without running the workflow.
		HistoryState hs = new HistoryState();
		hs.setJobId(j.getId());
		hs.setStateId(stateId);
		hs.setCreatedBy(by);
		hs.setCreatedDate(when);
		hs.setComments("state " + stateId);
		hs.setBundleId(Utils.generateUniqueID());
		domain.getHistoryStates().create(hs);
		return hs;
	}

	/** A task moved to a state as the workflow does it: the job row and its history entry. */
	static void move(Job j, User by, int stateId, Date when) {
		// Re-reads the job so the update writes its current row; prevState must take the old state
		// before stateId overwrites it.
		Job job = domain.getJobs().getJob(j.getId());
		job.setPrevState(job.getStateId());
		job.setStateId(stateId);
		job.setDynamicFieldValues(new HashMap<Integer, String>());
		domain.getJobs().update(job);
		history(j, by, stateId, when);
	}

	static Filter filter(String condition, String sorting) throws Exception {
		// The ten-argument constructor of Filter is not public, so it is reached by reflection;
		// the condition goes fourth and the sorting fifth, the rest stay fixed.
		Constructor<Filter> c = Filter.class.getDeclaredConstructor(int.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class, String.class, String.class);
		c.setAccessible(true);
		Filter f = c.newInstance(0, "test", "", condition, sorting, "0", "", "", "true", "");
		f.setSortingType("0");
		return f;
	}

	static ListTasksBean list(User logged, String condition, String sorting, boolean archive, int page, int perPage)
			throws Exception {
		// The archive flag is set before execute, which fills the page of jobs and the total count
		// the tests read.
		ListTasksBean ltb = ListTasksBean.parseFilter(logged, filter(condition, sorting), page, perPage);
		ltb.setAttributes(null, archive, null);
		ltb.execute(false);
		return ltb;
	}

	/**
	 * Keeps the order of getJobs, so comparing name lists also checks the sort.
	 */
	static List<String> names(ListTasksBean ltb) {
		List<String> names = new ArrayList<String>();
		for (Job j : ltb.getJobs()) {
			names.add(j.getName());
		}
		return names;
	}

	@Test
	public void taskIsCreatedTakenMovedAndReadBackWithItsHistory() throws Exception {
		Customer c = customer("Lifecycle");
		User creator = user("life-customer");
		User dev = user("life-dev");
		int poolId = pool(c, "Lifecycle pool", false, creator, 2, dev, 8);
		Jobs jobs = domain.getJobs();
		HistoryStates hss = domain.getHistoryStates();
		DynamicFields dfs = domain.getDynamicFields();

		Job j = task(poolId, creator, "Printer", 10, 2);
		assertTrue(j.getId() > 0);
		// The first task of a new pool gets sequence number 1 within that pool.
		assertEquals(1, j.getJobSeqId());
		assertNotNull(j.getCreatedDate());
		// The creation entry is written by hand, so the history checked below holds CREATED, TAKEN
		// and FINISHED in that order.
		history(j, creator, Job.CREATED, new Date());
		dfs.insert(new DynamicFieldValue(j.getId(), 901, "alpha"));

		HistoryState taken = jobs.takeJob(j.getId(), dev.getId());
		Job read = jobs.getJob(j.getId());
		assertEquals(Job.TAKEN, read.getStateId());
		assertEquals(Job.CREATED, read.getPrevState());
		assertEquals(dev.getId(), read.getTakenBy().getId());
		assertEquals(creator.getId(), read.getCreatedBy().getId());
		assertNotNull(read.getTakenDate());
		// A taken task is expected at order index 40, and the pool's taken counter at 1.
		assertEquals(40, read.getIdx());
		assertEquals(1, domain.getJobpools().getJobpool(poolId, true, 0, null).getTaken());

		move(j, dev, Job.FINISHED, new Date());
		// Updating field 901 replaces "alpha", as the read below gives "beta".
		dfs.update(new DynamicFieldValue(j.getId(), 901, "beta"));

		// The task is found again by its sequence number within the pool instead of its row id.
		read = jobs.getJob(j.getJobSeqId(), poolId);
		assertEquals(j.getId(), read.getId());
		assertEquals(Job.FINISHED, read.getStateId());
		assertEquals(Job.TAKEN, read.getPrevState());
		assertEquals(day(10), read.getDeadline());
		assertEquals(2, read.getPriority());
		assertEquals("beta", read.getDynamicFieldValues().get(901));

		List<Integer> states = new ArrayList<Integer>();
		for (HistoryState hs : hss.list(j.getId(), poolId)) {
			states.add(hs.getStateId());
			// Creation times read as day.month.year hours:minutes, with day and month possibly one
			// digit.
			assertTrue(hs.getCreated(), hs.getCreated().matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4} \\d{2}:\\d{2}"));
		}
		assertEquals(Arrays.asList(Job.CREATED, Job.TAKEN, Job.FINISHED), states);
		// The bundle id returned by takeJob finds that entry, made by the developer.
		assertEquals(dev.getId(), hss.getHistoryStateByBundledId(taken.getBundleId()).get(0).getCreatedBy().getId());
		assertEquals(1, domain.getCustomers().getCustomer(c.getId()).getCurJobs());
	}

	@Test
	public void taskListFiltersSortsAndPages() throws Exception {
		Customer c = customer("Listing");
		User creator = user("list-customer");
		User dev = user("list-dev");
		int poolId = pool(c, "Listing pool", false, creator, 2, dev, 8);
		int otherPool = pool(c, "Listing elsewhere", false, creator, 2);
		task(poolId, creator, "Alpha one", 5, 2);
		task(poolId, creator, "Alpha two", 5, 2);
		task(poolId, creator, "Beta", 5, 2);
		task(otherPool, creator, "Alpha hidden", 5, 2);

		// The condition matches both "Alpha one" and "Alpha two" though it has no wildcard; "Alpha
		// hidden" lies in a pool the developer has no right to.
		String alpha = "task.name like 'Alpha'";
		String bySequenceDown = "obj1.sequenceId > obj2.sequenceId";
		// Page 0 of size 1 in descending sequence order: of the two Alpha tasks the later one,
		// "Alpha two", comes first, and page 1 holds the other.
		ListTasksBean first = list(dev, alpha, bySequenceDown, false, 0, 1);
		assertEquals(2, first.getCountAllTasks().intValue());
		assertEquals(Collections.singletonList("Alpha two"), names(first));
		assertEquals(Collections.singletonList(poolId), first.getPoolsId());
		assertEquals(Collections.singletonList("Alpha one"), names(list(dev, alpha, bySequenceDown, false, 1, 1)));
		// The creator belongs to both pools, so he sees all three Alpha tasks.
		assertEquals(3, list(creator, alpha, bySequenceDown, false, 0, 10).getCountAllTasks().intValue());
	}

	/** The default order puts first what the logged user has to do, overdue before the rest, and closed tasks last. */
	@Test
	public void defaultOrderFollowsWhoseTurnItIs() throws Exception {
		Customer c = customer("Turns");
		User creator = user("turn-customer");
		User dev = user("turn-dev");
		User otherDev = user("turn-dev2");
		int poolId = pool(c, "Turns pool", false, creator, 2, dev, 8, otherDev, 8);
		// Four tasks for the developer: one confirmed, one taken by the other developer, one of
		// his own, and one of his own two days overdue.
		Job closed = task(poolId, creator, "Confirmed", 5, 1);
		domain.getJobs().takeJob(closed.getId(), dev.getId());
		move(closed, creator, Job.CONFIRMED, new Date());
		Job others = task(poolId, creator, "Taken by the other", 5, 1);
		domain.getJobs().takeJob(others.getId(), otherDev.getId());
		Job mine = task(poolId, creator, "Mine", 5, 3);
		domain.getJobs().takeJob(mine.getId(), dev.getId());
		Job overdue = task(poolId, creator, "Mine overdue", -2, 4);
		domain.getJobs().takeJob(overdue.getId(), dev.getId());

		ListTasksBean ltb = list(dev, "1=1", null, false, 0, 10);
		// sideTask ranks each task for the logged user, 0 his own overdue, 1 his own, 2 someone
		// else's, 3 closed, and the list follows that rank.
		assertEquals(Arrays.asList("Mine overdue", "Mine", "Taken by the other", "Confirmed"), names(ltb));
		assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(ltb.getJobs().get(0).getSideTask(),
				ltb.getJobs().get(1).getSideTask(), ltb.getJobs().get(2).getSideTask(), ltb.getJobs().get(3).getSideTask()));
		// Days to the deadline: -2 for the overdue task, 5 for his other one.
		assertEquals(-2, ltb.getJobs().get(0).getToDeadline().intValue());
		assertEquals(5, ltb.getJobs().get(1).getToDeadline().intValue());
		// the creator has to confirm nothing yet: all four are someone else's turn or closed
		assertEquals(2, list(creator, "1=1", null, false, 0, 10).getJobs().get(0).getSideTask().intValue());
	}

	/** A role that may not see the deadline in a state gets none, and the task is not overdue for it. */
	@Test
	public void deadlineHiddenFromTheRoleIsNeitherShownNorCounted() throws Exception {
		Customer c = customer("Hidden");
		User creator = user("hidden-customer");
		User dev = user("hidden-dev");
		int poolId = pool(c, "Hidden pool", false, creator, 2, dev, 8);
		Map<Integer, Boolean> rights = new HashMap<Integer, Boolean>();
		// Role 8 may not see the deadline while a task is in state TAKEN.
		rights.put(Job.TAKEN, Boolean.FALSE);
		domain.getJobpools().saveDeadlineSettings(poolId, 8, rights);
		Job j = task(poolId, creator, "Secret deadline", -3, 2);
		domain.getJobs().takeJob(j.getId(), dev.getId());

		// The developer gets no deadline text and no day count, and his overdue task ranks 1, not
		// 0.
		Job forDev = list(dev, "1=1", null, false, 0, 10).getJobs().get(0);
		assertEquals("", forDev.getDeadline());
		assertNull(forDev.getToDeadline());
		assertEquals(1, forDev.getSideTask().intValue());
		Job forCreator = list(creator, "1=1", null, false, 0, 10).getJobs().get(0);
		// The creator, whose role has no such setting, still sees the deadline three days past.
		assertEquals(day(-3), forCreator.getDeadline());
		assertEquals(-3, forCreator.getToDeadline().intValue());
	}

	@Test
	public void statisticsCountTheTasksBySideAndState() throws Exception {
		Customer c = customer("Statistics");
		User creator = user("stat-customer");
		User dev = user("stat-dev");
		int poolId = pool(c, "Statistics pool", false, creator, 2, dev, 8);
		// One task taken before its deadline at priority 2, one taken after it at priority 3, and
		// one left waiting at priority 0.
		Job early = task(poolId, creator, "In time", 5, 2);
		domain.getJobs().takeJob(early.getId(), dev.getId());
		Job late = task(poolId, creator, "Late", -1, 3);
		domain.getJobs().takeJob(late.getId(), dev.getId());
		task(poolId, creator, "Waiting", 5, 0);
		// The where clause of the developer's list is reused to scope the statistics of both
		// users.
		String where = list(dev, "1=1", null, false, 0, 10).getWhere();

		Statistics forDev = domain.getJobs().getStatistics(dev, new ArrayList<Integer>(), 1, where);
		// The statistics nest the state row, then the deadline column, then the priority, mapped
		// to a count.
		assertEquals(1, forDev.realisatorStatistics.get(Statistics.REALISATOR_TAKEN).get(Statistics.BEFORE_DEADLINE).get(2).intValue());
		assertEquals(1, forDev.realisatorStatistics.get(Statistics.REALISATOR_TAKEN).get(Statistics.AFTER_DEADLINE).get(3).intValue());
		assertEquals(2, forDev.getRowSum(Statistics.REALISATOR_TAKEN, forDev.realisatorStatistics));
		assertEquals(0, forDev.getRowSum(Statistics.CUSTOMER_CREATE, forDev.customerStatistics));

		Statistics forCreator = domain.getJobs().getStatistics(creator, new ArrayList<Integer>(), 1, where);
		// The waiting task counts for the creator in his create row, before its deadline, at
		// priority 0.
		assertEquals(1, forCreator.customerStatistics.get(Statistics.CUSTOMER_CREATE).get(Statistics.BEFORE_DEADLINE).get(0).intValue());
		assertEquals(0, forCreator.getRowSum(Statistics.REALISATOR_TAKEN, forCreator.realisatorStatistics));
	}

	/** MoveToArchiv archives what was confirmed more than a day ago; the archive list shows it, the task list not. */
	@Test
	public void archivedTaskShowsOnlyInTheArchiveList() throws Exception {
		Customer c = customer("Archive");
		User creator = user("arch-customer");
		User dev = user("arch-dev");
		int poolId = pool(c, "Archive pool", true, creator, 2, dev, 8);
		Job old = task(poolId, creator, "Confirmed long ago", 5, 2);
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
		// This history entry is dated two days back and the next one now, so only this task is old
		// enough to be archived.
		move(old, creator, Job.CONFIRMED, twoDaysAgo.getTime());
		Job recent = task(poolId, creator, "Confirmed just now", 5, 2);
		move(recent, creator, Job.CONFIRMED, new Date());
		task(poolId, creator, "Open", 5, 2);

		// Constructed with true, MoveToArchiv has made its pass by the time it returns, as the
		// checks follow at once.
		new MoveToArchiv(true);

		// Sorted by name, the open task list keeps the recently confirmed task and the open one.
		assertEquals(Arrays.asList("Confirmed just now", "Open"), names(list(dev, "1=1", "obj1.name < obj2.name", false, 0, 10)));
		ListTasksBean archive = list(dev, "1=1", null, true, 0, 10);
		assertEquals(Collections.singletonList("Confirmed long ago"), names(archive));
		assertNotNull(archive.getJobs().get(0).getArchived());
		assertEquals(Job.ARCHIVED, domain.getJobs().getJob(old.getId()).getStateId());
		// The move leaves exactly one ARCHIVED history entry.
		assertEquals(1, domain.getHistoryStates().getHistoryStateStateId(old.getId(), Job.ARCHIVED).size());
	}
}
