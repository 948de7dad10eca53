/*
 * Checks AutotaskUtils.schedule: from an autotask's frequency, start date and range, and a given
 * current time, it sets the next run, the next deadline and the done flag. The dates go in and out
 * as strings such as "4.3.2027".
 */
package cz.zenvovan.jobpool.logic.utils;

import static org.junit.Assert.assertEquals;

import cz.zenvovan.jobpool.beans.Autotask;

import org.junit.Test;

/**
 * The run days of autotasks: the frequencies and the end of the range.
 */
public class AutotaskUtilsTest {

	/**
	 * The current time passed to schedule, in milliseconds.
	 */
	private static long day(String date) {
		return Str.parseDate(date).getTime();
	}

	@Test
	public void weeklyRunsOnTheChosenDaysOfEveryNthWeek() {
		Autotask a = new Autotask();
		a.setFreqType(Autotask.FREQ_WEEKLY);
		a.setFreqWeeklyWeek(2);
		a.setFreqWeeklyMo(1);
		a.setFreqWeeklyTh(1);
		a.setStartDate("1.3.2027");
		a.setDeadline(3);
		a.setRangeType(Autotask.RANGE_INF);

		// The start day is a Monday. Checked on Tuesday, the next run is that week's Thursday.
		// Checked on Friday, the next week is skipped by the every-second-week rule, so the run
		// moves to the Monday two weeks after the start, with the deadline three days later.
		AutotaskUtils.schedule(a, day("2.3.2027"));
		assertEquals("4.3.2027", AutotaskUtils.dateToString(a.getTriggerNextRun()));
		AutotaskUtils.schedule(a, day("5.3.2027"));
		assertEquals("15.3.2027", AutotaskUtils.dateToString(a.getTriggerNextRun()));
		assertEquals("18.3.2027", AutotaskUtils.dateToString(a.getNextDeadline()));
		assertEquals(Integer.valueOf(0), a.getDone());
	}

	@Test
	public void monthlyDayBeyondTheMonthEndRunsOnItsLastDay() {
		Autotask a = new Autotask();
		a.setFreqType(Autotask.FREQ_MONTHLY);
		a.setFreqMonthlyMonth(1);
		a.setFreqMonthlyDay(31);
		a.setStartDate("1.1.2027");
		a.setRangeType(Autotask.RANGE_INF);

		AutotaskUtils.schedule(a, day("1.2.2027"));
		// Day 31 falls on February's last day, the 28th.
		assertEquals("28.2.2027", AutotaskUtils.dateToString(a.getTriggerNextRun()));
	}

	@Test
	public void rangeEndsAfterItsCountOrDate() {
		Autotask a = new Autotask();
		a.setFreqType(Autotask.FREQ_DAILY);
		a.setFreqDailyDay(1);
		a.setStartDate("1.3.2027");
		a.setRangeType(Autotask.RANGE_COUNT);
		a.setRangeLimitCount(2);
		// One run of a limit of two leaves the task open, and the second run marks it done.
		a.setTriggerCount(1);
		AutotaskUtils.schedule(a, day("2.3.2027"));
		assertEquals(Integer.valueOf(0), a.getDone());
		a.setTriggerCount(2);
		AutotaskUtils.schedule(a, day("3.3.2027"));
		assertEquals(Integer.valueOf(1), a.getDone());

		a.setRangeType(Autotask.RANGE_DATE);
		a.setRangeLimitDate("10.3.2027");
		AutotaskUtils.schedule(a, day("10.3.2027"));
		// On the limit date itself the task is still open; it is done from the next day.
		assertEquals(Integer.valueOf(0), a.getDone());
		AutotaskUtils.schedule(a, day("11.3.2027"));
		assertEquals(Integer.valueOf(1), a.getDone());
	}
}
