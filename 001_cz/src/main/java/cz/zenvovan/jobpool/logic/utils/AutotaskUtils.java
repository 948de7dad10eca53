/*
 * Turns a due autotask into a real task and then plans its next run. run() creates the job and
 * writes history records that share one bundle id: the create state, a deadline record (state 60),
 * and, if someone is preset to take the task, an assignment record (state 16). It then sends the
 * mail and the notification, and calls schedule() to move the trigger. schedule() checks one day
 * at a time with isRunDay() until it finds the next run day. All dates are cut to 00:00 in the
 * default time zone by toDay(), so runs and deadlines are whole days.
 */
package cz.zenvovan.jobpool.logic.utils;

import cz.zenvovan.jobpool.apps.ChangeOrder;
import cz.zenvovan.jobpool.beans.Autotask;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;

import java.util.Calendar;
import java.util.Date;

/**
 * Runs autotasks: creates the task an autotask describes and plans its next run.
 * Runs are whole days: an autotask is due from the start (00:00) of its run day.
 */
public class AutotaskUtils {

	/**
	 * Creates the task of the due autotask and moves its trigger to the next run.
	 */
	public static void run(Autotask a) {
		TaskpoolLowLevelDomain inst = TaskpoolLowLevelDomain.getInstance();
		Jobs js = inst.getJobs();
		HistoryStates hss = inst.getHistoryStates();
		String bundleId = Utils.generateUniqueID();
		// val() turns a missing id into 0, so an autotask without a creator still produces a task,
		// created by user 0.
		int creator = val(a.getCreatorTask());

		Job j = new Job();
		j.setJobpoolId(val(a.getPool()));
		j.setName(a.getName());
		j.setDescription(a.getDescription());
		j.setPriority(val(a.getPriority()));
		// The deadline is kept as d.M.yyyy text; dateToString gives "" when no next deadline is
		// set or it is not positive.
		j.setDeadline(dateToString(a.getNextDeadline()));
		j.setCreatedBy(new User(creator));
		j.setStateId(val(a.getCreateState()));
		j.setIdx(ChangeOrder.calculateIndex(j.getStateId(), false));
		// The history records below use j.getId() after this call, so the job must be created
		// before any of them.
		js.create(j);

		HistoryState hs = new HistoryState();
		hs.setJobId(j.getId());
		hs.setStateId(j.getStateId());
		hs.setCreatedBy(new User(creator));
		if (val(a.getCreatorFor()) != 0)
			hs.setAssignedTo(new User(val(a.getCreator())));
		hs.setPriority(j.getPriority());
		hs.setComments("");
		// One bundle id is shared by every history record of this run, so they form a single
		// group.
		hs.setBundleId(bundleId);
		hss.create(hs);

		HistoryState hsDeadline = new HistoryState();
		hsDeadline.setJobId(j.getId());
		hsDeadline.setStateId(60);
		// The deadline and assignment records carry priority -1 and keep their payload in
		// comments; this one stores the deadline text.
		hsDeadline.setPriority(-1);
		hsDeadline.setCreatedBy(new User(creator));
		hsDeadline.setComments(j.getDeadline());
		hsDeadline.setBundleId(bundleId);
		hss.create(hsDeadline);

		int assignedTo = -1;
		if (val(a.getTaken()) > 0) {
			User taken = new User(val(a.getTaken()));
			HistoryState hsAssign = new HistoryState();
			hsAssign.setJobId(j.getId());
			hsAssign.setStateId(16);
			hsAssign.setPriority(-1);
			hsAssign.setCreatedBy(new User(creator));
			hsAssign.setAssignedTo(taken);
			hsAssign.setComments("");
			hsAssign.setBundleId(bundleId);
			hss.create(hsAssign);
			// hs has already been stored with the create state; only the copy handed to mail and
			// notification shows 16.
			hs.setStateId(16);
			j.setStateId(16);
			j.setTakenBy(taken);
			js.takeOrAssign(j);
			// It stays -1 when nobody is preset; the mail gets that value as the assignee.
			assignedTo = taken.getId();
		}

		User logged = inst.getUsers().getUser(creator);
		// If the creator no longer exists among the users, a bare User with only the id is passed
		// instead.
		MailImpl.sendAutotask(j, hs, logged != null ? logged : new User(creator), assignedTo);
		NotificationSender.send(j, hs);

		// the next run: the day after this one, but not before today
		a.setTriggerLastRun(a.getTriggerNextRun());
		a.setTriggerCount(val(a.getTriggerCount()) + 1);
		// A missing next run counts as epoch 0, and the clamp below then moves it to today.
		// Example: next run Mon 3rd, run on Fri 7th; from = Tue 4th, which is before Fri 7th, so
		// planning starts from the 7th and missed days are not caught up.
		Calendar from = toDay(a.getTriggerNextRun() != null ? a.getTriggerNextRun().longValue() : 0);
		from.add(Calendar.DATE, 1);
		Calendar today = toDay(System.currentTimeMillis());
		schedule(a, from.before(today) ? today.getTimeInMillis() : from.getTimeInMillis());
		// This is stored only after schedule() has set the next run, the deadline and the done
		// flag.
		inst.getAutotasks().update(a);
	}

	/**
	 * Sets the next run of the autotask to its first run day at or after the day of from (and not
	 * before its start date) and the deadline of the task created then; marks the autotask done
	 * when its range allows no further run.
	 */
	public static void schedule(Autotask a, long from) {
		Date startDate = Str.parseDate(a.getStartDate());
		// If there is no start date or it cannot be parsed, from counts as the start. The daily,
		// weekly and monthly cycles are then counted from that day.
		Calendar start = toDay(startDate != null ? startDate.getTime() : from);
		Calendar day = toDay(from);
		// The copy keeps start fixed while day moves forward in the loop.
		if (day.before(start))
			day = (Calendar) start.clone();

		long next = -1;
		// The search looks at most 5*366 = 1830 days ahead; if no day matches, next stays -1 and
		// the autotask is marked done.
		for (int i = 0; i < 5 * 366 && next < 0; i++) {
			if (isRunDay(a, start, day))
				next = day.getTimeInMillis();
			else
				day.add(Calendar.DATE, 1);
		}

		boolean done = next < 0;
		// run() raises the count before this call. With a limit of 3, the third run leaves the
		// count at 3, so the autotask is done.
		if (val(a.getRangeType()) == Autotask.RANGE_COUNT && val(a.getTriggerCount()) >= val(a.getRangeLimitCount()))
			done = true;
		Date end = Str.parseDate(a.getRangeLimitDate());
		// Both times are at 00:00, so a run on the end date itself is still allowed; only later
		// runs end the autotask.
		if (val(a.getRangeType()) == Autotask.RANGE_DATE && end != null && next > end.getTime())
			done = true;

		a.setDone(done ? 1 : 0);
		if (!done) {
			a.setTriggerNextRun(next);
			// When a run day is found the loop has stopped moving day, so day is still the run
			// day. Example: run on the 10th with a deadline of 3 days gives a deadline on the
			// 13th.
			day.add(Calendar.DATE, val(a.getDeadline()));
			a.setNextDeadline(day.getTimeInMillis());
		}
	}

	/**
	 * @return the date in the format d.M.yyyy, or "" when not set
	 */
	public static String dateToString(Long time) {
		if (time == null || time.longValue() <= 0)
			return "";
		return Str.formatDate(new Date(time.longValue()));
	}

	private static boolean isRunDay(Autotask a, Calendar start, Calendar day) {
		// The wanted day of the month is capped at the month's last day. A monthly day of 31 falls
		// on the 28th in a 28-day February, and an annual 29 February falls on the 28th in other
		// years.
		int dom = day.get(Calendar.DAY_OF_MONTH);
		int lastDom = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		switch (val(a.getFreqType())) {
			case Autotask.FREQ_DAILY:
				// This means every N days counted from start, and N below 1 is treated as 1.
				// Example: start on the 1st with N=3 runs on the 1st, 4th and 7th.
				return daysBetween(start, day) % Math.max(1, val(a.getFreqDailyDay())) == 0;
			case Autotask.FREQ_WEEKLY:
				// Weeks are counted between the Mondays of the two weeks, so the days inside one
				// week all share a week number. Example: N=2 runs in weeks 0, 2, 4 on the checked
				// weekdays.
				long weeks = daysBetween(monday(start), monday(day)) / 7;
				return isWeekDay(a, day.get(Calendar.DAY_OF_WEEK)) && weeks % Math.max(1, val(a.getFreqWeeklyWeek())) == 0;
			case Autotask.FREQ_MONTHLY:
				// This is the month difference across years. Example: from November 2023 to
				// February 2024 is 12 + 1 - 10 = 3.
				int months = (day.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - start.get(Calendar.MONTH);
				return months % Math.max(1, val(a.getFreqMonthlyMonth())) == 0
						&& dom == Math.min(Math.max(1, val(a.getFreqMonthlyDay())), lastDom);
			case Autotask.FREQ_ANUALLY:
				return day.get(Calendar.MONTH) == val(a.getFreqAnuallyMonth()) - 1
						&& dom == Math.min(Math.max(1, val(a.getFreqAnuallyDay())), lastDom);
		}
		// An unknown frequency type never matches, so schedule() finds no day and marks the
		// autotask done.
		return false;
	}

	private static boolean isWeekDay(Autotask a, int dayOfWeek) {
		switch (dayOfWeek) {
			case Calendar.MONDAY: return val(a.getFreqWeeklyMo()) != 0;
			case Calendar.TUESDAY: return val(a.getFreqWeeklyTu()) != 0;
			case Calendar.WEDNESDAY: return val(a.getFreqWeeklyWe()) != 0;
			case Calendar.THURSDAY: return val(a.getFreqWeeklyTh()) != 0;
			case Calendar.FRIDAY: return val(a.getFreqWeeklyFr()) != 0;
			case Calendar.SATURDAY: return val(a.getFreqWeeklySa()) != 0;
			default: return val(a.getFreqWeeklySu()) != 0;
		}
	}

	private static Calendar toDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static Calendar monday(Calendar day) {
		Calendar cal = (Calendar) day.clone();
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			cal.add(Calendar.DATE, -1);
		return cal;
	}

	private static long daysBetween(Calendar from, Calendar to) {
		// The day count is rounded because a 23- or 25-hour day at a daylight-saving change still
		// counts as one day.
		return Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
	}

	private static int val(Integer i) {
		return i == null ? 0 : i.intValue();
	}
}
