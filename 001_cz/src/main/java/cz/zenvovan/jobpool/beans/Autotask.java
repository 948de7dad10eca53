/*
 * Describes a recurring task. It stores who created it, who it is for and who took it, its pool,
 * its priority and active state, and its recurrence rule. freqType picks one of the FREQ
 * constants, and the matching freq fields apply. rangeType picks one of the RANGE constants. The
 * trigger fields hold the run count, the next and last run times, and the next deadline as longs.
 * Display strings for the next run and the next deadline are formatted lazily through
 * AutotaskUtils.dateToString and then cached.
 */
package cz.zenvovan.jobpool.beans;

import cz.zenvovan.jobpool.logic.utils.AutotaskUtils;

public class Autotask {
	/**
	 * Values for freqType; the default 0 matches none of them.
	 */
	public static final int FREQ_DAILY = 1;
	public static final int FREQ_WEEKLY = 2;
	public static final int FREQ_MONTHLY = 3;
	public static final int FREQ_ANUALLY = 4;
	
	/**
	 * Values for rangeType; the default 0 matches none of them.
	 */
	public static final int RANGE_INF = 1;
	public static final int RANGE_COUNT = 2;
	public static final int RANGE_DATE = 3;
	
	
	String id;
	String name;
	/**
	 * Integer fields start at 0 rather than null. Only setCreatorFor and setTaken turn a null
	 * argument back into 0; the other setters store null as given.
	 */
	Integer creator = 0;
	User creatorUser;
	Integer creatorFor = 0;
	User creatorForUser;
	String description;
	Integer priority = 0;
	Integer customer = 0;
	Integer taken = 0;
	User takenUser;
	Integer pool = 0;
	String ruleName;
	Integer active = 0;
	
	Integer freqType = 0;
	Integer freqDailyDay = 0;
	Integer freqWeeklyWeek = 0;
	Integer freqWeeklyMo = 0;
	Integer freqWeeklyTu = 0;
	Integer freqWeeklyWe = 0;
	Integer freqWeeklyTh = 0;
	Integer freqWeeklyFr = 0;
	Integer freqWeeklySa = 0;
	Integer freqWeeklySu = 0;
	Integer freqMonthlyDay = 0;
	Integer freqMonthlyMonth = 0;
	Integer freqAnuallyDay = 0;
	Integer freqAnuallyMonth = 0;
	Integer deadline = 0;
	
	String startDate;
	
	Integer rangeType = 0;
	Integer rangeLimitCount = 0;
	String rangeLimitDate;
	
	Integer triggerCount = 0;
	/**
	 * Trigger times start at 0 and are passed to AutotaskUtils.dateToString for display.
	 */
	Long triggerNextRun = 0l;
	Long triggerLastRun = 0l;
	Long nextDeadline = 0l;
	
	Integer done = 0;
	
	
	// redundantni prvky - pro zrychleni
	String poolName;
	/**
	 * A null cached string means it has not been formatted yet; the getters fill it on first use.
	 */
	String nextDeadlineStr;
	String nextRunStr;
	
	

	/**
	 * Formats nextDeadline once and reuses the result. After nextDeadline changes, the old string
	 * keeps being returned until setNextDeadlineStr(null) clears it.
	 */
	public String getNextDeadlineStr() {
		if (nextDeadlineStr == null)
			nextDeadlineStr =  AutotaskUtils.dateToString(nextDeadline);
		return nextDeadlineStr;
	}
	
	public void setNextDeadlineStr(String nextDeadlineStr) {
		this.nextDeadlineStr = nextDeadlineStr;
	}

	/**
	 * Same caching as getNextDeadlineStr, but based on triggerNextRun; call setNextRunStr(null)
	 * after changing the run time.
	 */
	public String getNextRunStr() {
		if (nextRunStr == null)
			nextRunStr =  AutotaskUtils.dateToString(triggerNextRun);
		return nextRunStr;
	}

	public void setNextRunStr(String nextRunStr) {
		this.nextRunStr = nextRunStr;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	public Integer getCreator() {
		return creator;
	}

	public void setCreator(Integer creator) {
		this.creator = creator;
	}

	/**
	 * Picks the effective owner: creator 12 with creatorFor 0 gives 12, and creatorFor 30 gives
	 * 30. The != 0 test unboxes creatorFor, which setCreatorFor keeps non-null.
	 */
	public Integer getCreatorTask() {
		return creatorFor != 0 ? creatorFor : creator;
	}
	
	public Integer getCreatorFor() {
		return creatorFor;
	}

	/**
	 * Null becomes 0, so the unboxing comparisons in getCreatorTask and getCreateState cannot
	 * throw.
	 */
	public void setCreatorFor(Integer creator) {
		this.creatorFor = creator != null ? creator : 0;
	}
	
	public Integer getCustomer() {
		return customer;
	}

	public void setCustomer(Integer customer) {
		this.customer = customer;
	}

	public Integer getDeadline() {
		return deadline;
	}

	public void setDeadline(Integer deadline) {
		this.deadline = deadline;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFreqAnuallyDay() {
		return freqAnuallyDay;
	}

	public void setFreqAnuallyDay(Integer freqAnuallyDay) {
		this.freqAnuallyDay = freqAnuallyDay;
	}

	public Integer getFreqAnuallyMonth() {
		return freqAnuallyMonth;
	}

	public void setFreqAnuallyMonth(Integer freqAnuallyMonth) {
		this.freqAnuallyMonth = freqAnuallyMonth;
	}

	public Integer getFreqDailyDay() {
		return freqDailyDay;
	}

	public void setFreqDailyDay(Integer freqDailyDay) {
		this.freqDailyDay = freqDailyDay;
	}

	public Integer getFreqMonthlyDay() {
		return freqMonthlyDay;
	}

	public void setFreqMonthlyDay(Integer freqMonthlyDay) {
		this.freqMonthlyDay = freqMonthlyDay;
	}

	public Integer getFreqMonthlyMonth() {
		return freqMonthlyMonth;
	}

	public void setFreqMonthlyMonth(Integer freqMonthlyMonth) {
		this.freqMonthlyMonth = freqMonthlyMonth;
	}

	public Integer getFreqType() {
		return freqType;
	}

	public void setFreqType(Integer freqType) {
		this.freqType = freqType;
	}

	public Integer getFreqWeeklyFr() {
		return freqWeeklyFr;
	}

	public void setFreqWeeklyFr(Integer freqWeeklyFr) {
		this.freqWeeklyFr = freqWeeklyFr;
	}

	public Integer getFreqWeeklyMo() {
		return freqWeeklyMo;
	}

	public void setFreqWeeklyMo(Integer freqWeeklyMo) {
		this.freqWeeklyMo = freqWeeklyMo;
	}

	public Integer getFreqWeeklySa() {
		return freqWeeklySa;
	}

	public void setFreqWeeklySa(Integer freqWeeklySa) {
		this.freqWeeklySa = freqWeeklySa;
	}

	public Integer getFreqWeeklySu() {
		return freqWeeklySu;
	}

	public void setFreqWeeklySu(Integer freqWeeklySu) {
		this.freqWeeklySu = freqWeeklySu;
	}

	public Integer getFreqWeeklyTh() {
		return freqWeeklyTh;
	}

	public void setFreqWeeklyTh(Integer freqWeeklyTh) {
		this.freqWeeklyTh = freqWeeklyTh;
	}

	public Integer getFreqWeeklyTu() {
		return freqWeeklyTu;
	}

	public void setFreqWeeklyTu(Integer freqWeeklyTu) {
		this.freqWeeklyTu = freqWeeklyTu;
	}

	public Integer getFreqWeeklyWe() {
		return freqWeeklyWe;
	}

	public void setFreqWeeklyWe(Integer freqWeeklyWe) {
		this.freqWeeklyWe = freqWeeklyWe;
	}

	public Integer getFreqWeeklyWeek() {
		return freqWeeklyWeek;
	}

	public void setFreqWeeklyWeek(Integer freqWeeklyWeek) {
		this.freqWeeklyWeek = freqWeeklyWeek;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPool() {
		return pool;
	}

	public void setPool(Integer pool) {
		this.pool = pool;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getRangeLimitCount() {
		return rangeLimitCount;
	}

	public void setRangeLimitCount(Integer rangeLimitCount) {
		this.rangeLimitCount = rangeLimitCount;
	}

	public String getRangeLimitDate() {
		return rangeLimitDate;
	}

	public void setRangeLimitDate(String rangeLimitDate) {
		this.rangeLimitDate = rangeLimitDate;
	}

	public Integer getRangeType() {
		return rangeType;
	}

	public void setRangeType(Integer rangeType) {
		this.rangeType = rangeType;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public Integer getTaken() {
		return taken;
	}

	public void setTaken(Integer taken) {
		// Null becomes 0, keeping taken non-null like its initial value.
		this.taken = taken != null ? taken : 0;
	}

	public Integer getDone() {
		return done;
	}

	public void setDone(Integer done) {
		this.done = done;
	}

	public Integer getTriggerCount() {
		return triggerCount;
	}

	public void setTriggerCount(Integer triggerCount) {
		this.triggerCount = triggerCount;
	}

	public Long getTriggerNextRun() {
		return triggerNextRun;
	}

	public void setTriggerNextRun(Long triggerNextRun) {
		this.triggerNextRun = triggerNextRun;
	}

	public Long getTriggerLastRun() {
		return triggerLastRun;
	}

	public void setTriggerLastRun(Long triggerLastRun) {
		this.triggerLastRun = triggerLastRun;
	}

	public Long getNextDeadline() {
		return nextDeadline;
	}

	public void setNextDeadline(Long nextDeadline) {
		this.nextDeadline = nextDeadline;
	}

	public User getCreatorUser() {
		return creatorUser;
	}

	public void setCreatorUser(User creatorUser) {
		this.creatorUser = creatorUser;
	}

	public User getCreatorForUser() {
		// Falls back to creatorUser when no creatorForUser object was set. That can happen even
		// when creatorFor holds an id, so the object and the id may point to different users.
		return creatorForUser != null ? creatorForUser : creatorUser;
	}

	public void setCreatorForUser(User creatorForUser) {
		this.creatorForUser = creatorForUser;
	}

	public User getTakenUser() {
		return takenUser;
	}

	public void setTakenUser(User takenUser) {
		this.takenUser = takenUser;
	}

	public Integer getCreateState() {
		// Gives 4 whenever creatorFor is non-zero and 0 otherwise; no other value is produced.
		return creatorFor != 0 ? 4 : 0;
	}
	
	
}
