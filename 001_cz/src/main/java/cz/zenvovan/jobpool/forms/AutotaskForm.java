/*
 * Struts form that carries one autotask between the page and the action: Struts calls reset, then
 * fills the fields from the request through the setters. Numbers typed by hand arrive in the *Str
 * fields, so an action has to call copyStrToInt before it reads deadline, the daily, weekly,
 * monthly and annual counts or rangeLimitCount, and copyIntToStr after loading them and before
 * showing the form. Fields without a text twin, such as pool, priority, freqType, freqAnuallyMonth
 * and rangeType, are bound directly as ints.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.beans.Utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form of an autotask (its properties are copied to and from beans.Autotask). The numbers typed
 * into text fields are edited as the *Str properties: copyIntToStr fills them from the numbers,
 * copyStrToInt reads them back.
 */
public final class AutotaskForm extends ActionForm {
	private String action;
	/**
	 * The id is kept as a String, unlike pool and the other numbers, which are ints.
	 */
	private String id;
	private String name;
	private String description;
	private int pool;
	private int priority;
	private int creatorFor;
	private int taken;
	/**
	 * A new form starts active, with freqType, rangeType and every frequency and range count at 1,
	 * while deadline, pool, priority, creatorFor and taken stay 0.
	 */
	private int active = 1;
	private String ruleName;
	private String startDate;
	private int freqType = 1;
	private int freqDailyDay = 1;
	private int freqWeeklyWeek = 1;
	/**
	 * The week day flags are ints that stay 0 for an unchecked day, because only a checked day's
	 * parameter reaches its setter.
	 */
	private int freqWeeklyMo;
	private int freqWeeklyTu;
	private int freqWeeklyWe;
	private int freqWeeklyTh;
	private int freqWeeklyFr;
	private int freqWeeklySa;
	private int freqWeeklySu;
	private int freqMonthlyDay = 1;
	private int freqMonthlyMonth = 1;
	private int freqAnuallyDay = 1;
	private int freqAnuallyMonth = 1;
	private int deadline;
	private int rangeType = 1;
	private int rangeLimitCount = 1;
	private String rangeLimitDate;
	/**
	 * The text defaults match the number defaults above, "0" for deadline and "1" for the rest, so
	 * a new form shows the same values before copyIntToStr is ever called.
	 */
	private String deadlineStr = "0";
	private String freqDailyDayStr = "1";
	private String freqWeeklyWeekStr = "1";
	private String freqMonthlyDayStr = "1";
	private String freqMonthlyMonthStr = "1";
	private String freqAnuallyDayStr = "1";
	private String rangeLimitCountStr = "1";

	/**
	 * Unchecked week days are not sent.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before filling the form, so each day starts cleared; without this, a
		// day checked on an earlier submit of the same form instance would stay set.
		freqWeeklyMo = 0;
		freqWeeklyTu = 0;
		freqWeeklyWe = 0;
		freqWeeklyTh = 0;
		freqWeeklyFr = 0;
		freqWeeklySa = 0;
		freqWeeklySu = 0;
	}

	/**
	 * Fills the text fields from the numbers.
	 */
	public void copyIntToStr() {
		// Each number is written with String.valueOf, so deadline 5 gives "5" and -2 gives "-2"; a
		// negative value is not read back, because toInt keeps the old number for it.
		deadlineStr = String.valueOf(deadline);
		freqDailyDayStr = String.valueOf(freqDailyDay);
		freqWeeklyWeekStr = String.valueOf(freqWeeklyWeek);
		freqMonthlyDayStr = String.valueOf(freqMonthlyDay);
		freqMonthlyMonthStr = String.valueOf(freqMonthlyMonth);
		freqAnuallyDayStr = String.valueOf(freqAnuallyDay);
		rangeLimitCountStr = String.valueOf(rangeLimitCount);
	}

	/**
	 * Reads the numbers from the text fields; a text that is no number leaves the number as it is.
	 */
	public void copyStrToInt() {
		// Each field falls back on its own current value, so these lines are independent of each
		// other and their order does not matter.
		deadline = toInt(deadlineStr, deadline);
		freqDailyDay = toInt(freqDailyDayStr, freqDailyDay);
		freqWeeklyWeek = toInt(freqWeeklyWeekStr, freqWeeklyWeek);
		freqMonthlyDay = toInt(freqMonthlyDayStr, freqMonthlyDay);
		freqMonthlyMonth = toInt(freqMonthlyMonthStr, freqMonthlyMonth);
		freqAnuallyDay = toInt(freqAnuallyDayStr, freqAnuallyDay);
		rangeLimitCount = toInt(rangeLimitCountStr, rangeLimitCount);
	}

	private static int toInt(String s, int def) {
		// A null text reaches Utils.getInt as null, and any other text is trimmed first, so
		// surrounding spaces never reach Utils.getInt.
		int i = Utils.getInt(s == null ? null : s.trim());
		// Zero is accepted and any negative result keeps def, so no negative number can be stored
		// through the text fields.
		return i < 0 ? def : i;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPool() {
		return pool;
	}

	public void setPool(int pool) {
		this.pool = pool;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getCreatorFor() {
		return creatorFor;
	}

	public void setCreatorFor(int creatorFor) {
		this.creatorFor = creatorFor;
	}

	public int getTaken() {
		return taken;
	}

	public void setTaken(int taken) {
		this.taken = taken;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * The start date stays as text; nothing in this form parses or checks it.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getFreqType() {
		return freqType;
	}

	public void setFreqType(int freqType) {
		this.freqType = freqType;
	}

	public int getFreqDailyDay() {
		return freqDailyDay;
	}

	public void setFreqDailyDay(int freqDailyDay) {
		this.freqDailyDay = freqDailyDay;
	}

	public int getFreqWeeklyWeek() {
		return freqWeeklyWeek;
	}

	public void setFreqWeeklyWeek(int freqWeeklyWeek) {
		this.freqWeeklyWeek = freqWeeklyWeek;
	}

	public int getFreqWeeklyMo() {
		return freqWeeklyMo;
	}

	/**
	 * A checked Monday box reaches this setter after reset has cleared the field; an unchecked one
	 * never does.
	 */
	public void setFreqWeeklyMo(int freqWeeklyMo) {
		this.freqWeeklyMo = freqWeeklyMo;
	}

	public int getFreqWeeklyTu() {
		return freqWeeklyTu;
	}

	public void setFreqWeeklyTu(int freqWeeklyTu) {
		this.freqWeeklyTu = freqWeeklyTu;
	}

	public int getFreqWeeklyWe() {
		return freqWeeklyWe;
	}

	public void setFreqWeeklyWe(int freqWeeklyWe) {
		this.freqWeeklyWe = freqWeeklyWe;
	}

	public int getFreqWeeklyTh() {
		return freqWeeklyTh;
	}

	public void setFreqWeeklyTh(int freqWeeklyTh) {
		this.freqWeeklyTh = freqWeeklyTh;
	}

	public int getFreqWeeklyFr() {
		return freqWeeklyFr;
	}

	public void setFreqWeeklyFr(int freqWeeklyFr) {
		this.freqWeeklyFr = freqWeeklyFr;
	}

	public int getFreqWeeklySa() {
		return freqWeeklySa;
	}

	public void setFreqWeeklySa(int freqWeeklySa) {
		this.freqWeeklySa = freqWeeklySa;
	}

	public int getFreqWeeklySu() {
		return freqWeeklySu;
	}

	public void setFreqWeeklySu(int freqWeeklySu) {
		this.freqWeeklySu = freqWeeklySu;
	}

	public int getFreqMonthlyDay() {
		return freqMonthlyDay;
	}

	public void setFreqMonthlyDay(int freqMonthlyDay) {
		this.freqMonthlyDay = freqMonthlyDay;
	}

	public int getFreqMonthlyMonth() {
		return freqMonthlyMonth;
	}

	public void setFreqMonthlyMonth(int freqMonthlyMonth) {
		this.freqMonthlyMonth = freqMonthlyMonth;
	}

	public int getFreqAnuallyDay() {
		return freqAnuallyDay;
	}

	public void setFreqAnuallyDay(int freqAnuallyDay) {
		this.freqAnuallyDay = freqAnuallyDay;
	}

	public int getFreqAnuallyMonth() {
		return freqAnuallyMonth;
	}

	public void setFreqAnuallyMonth(int freqAnuallyMonth) {
		this.freqAnuallyMonth = freqAnuallyMonth;
	}

	public int getDeadline() {
		return deadline;
	}

	/**
	 * Setting a number does not refresh its text twin, so the page keeps showing the old text
	 * until copyIntToStr runs.
	 */
	public void setDeadline(int deadline) {
		this.deadline = deadline;
	}

	public int getRangeType() {
		return rangeType;
	}

	public void setRangeType(int rangeType) {
		this.rangeType = rangeType;
	}

	public int getRangeLimitCount() {
		return rangeLimitCount;
	}

	public void setRangeLimitCount(int rangeLimitCount) {
		this.rangeLimitCount = rangeLimitCount;
	}

	/**
	 * Like startDate, the end date of the range is kept as text and is not checked here.
	 */
	public String getRangeLimitDate() {
		return rangeLimitDate;
	}

	public void setRangeLimitDate(String rangeLimitDate) {
		this.rangeLimitDate = rangeLimitDate;
	}

	public String getDeadlineStr() {
		return deadlineStr;
	}

	/**
	 * Setting the text leaves deadline itself unchanged until copyStrToInt reads it back.
	 */
	public void setDeadlineStr(String deadlineStr) {
		this.deadlineStr = deadlineStr;
	}

	public String getFreqDailyDayStr() {
		return freqDailyDayStr;
	}

	public void setFreqDailyDayStr(String freqDailyDayStr) {
		this.freqDailyDayStr = freqDailyDayStr;
	}

	public String getFreqWeeklyWeekStr() {
		return freqWeeklyWeekStr;
	}

	public void setFreqWeeklyWeekStr(String freqWeeklyWeekStr) {
		this.freqWeeklyWeekStr = freqWeeklyWeekStr;
	}

	public String getFreqMonthlyDayStr() {
		return freqMonthlyDayStr;
	}

	public void setFreqMonthlyDayStr(String freqMonthlyDayStr) {
		this.freqMonthlyDayStr = freqMonthlyDayStr;
	}

	public String getFreqMonthlyMonthStr() {
		return freqMonthlyMonthStr;
	}

	public void setFreqMonthlyMonthStr(String freqMonthlyMonthStr) {
		this.freqMonthlyMonthStr = freqMonthlyMonthStr;
	}

	public String getFreqAnuallyDayStr() {
		return freqAnuallyDayStr;
	}

	public void setFreqAnuallyDayStr(String freqAnuallyDayStr) {
		this.freqAnuallyDayStr = freqAnuallyDayStr;
	}

	public String getRangeLimitCountStr() {
		return rangeLimitCountStr;
	}

	/**
	 * The last text twin, which copyStrToInt reads into rangeLimitCount in the same way as the
	 * others.
	 */
	public void setRangeLimitCountStr(String rangeLimitCountStr) {
		this.rangeLimitCountStr = rangeLimitCountStr;
	}
}
