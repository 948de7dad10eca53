/*
 * Loads and saves jobpools through iBATIS statements and joins each jobpool row with a separate
 * helpdesk pool whose settings are kept as numbered metatags. Read paths query the jobpool rows,
 * then find the linked pool either directly by jobpool id or through helpdesk mappings whose
 * metatag 48 holds the jobpool id and 49 the pool component id, and copy metatags onto Jobpool
 * fields, falling back to fixed defaults when a mapped pool is missing. Write paths insert or
 * update the row, then write the Jobpool's fields back into pool metatags, creating a pool and a
 * mapping when none is linked yet. The ComponentBuilder must be injected before any helpdesk path
 * runs, and the status filter is shared state that the next list call consumes and resets.
 * Per-role deadline, price and priority rights live in three tables selected by name.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.helpdesk.middle.HelpdeskPoolImpl;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.struts.webapp.example.LabelValueBean;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Jobpools implementation backed by iBATIS and helpdesk pool metatags.
 */
public class JobpoolsImpl extends SqlMapClientDaoSupport implements Jobpools {

	/**
	 * Written to only by getAllPoolsWithId, which logs and swallows any failure while it loads
	 * pools.
	 */
	private Logger log = Logger.getLogger(JobpoolsImpl.class);
	/**
	 * Status ids; the literal statusId 1 bound by getJobpool(int, StringBuffer), listForJob,
	 * listForAutotask and getIdsForUser equals ACTIVE.
	 */
	public final static int ACTIVE = 1;
	public final static int CLOSED = 2;

	/**
	 * Source of helpdesk pools, mappings and filters; it stays null until setBuilder runs, and
	 * each path that reads or writes helpdesk data calls it, so it has to be injected before those
	 * paths run.
	 */
	private ComponentBuilder builder = null;
	/**
	 * One-shot status filter for list: a value above zero adds a statusId condition to the next
	 * list call, which then sets it back to 0; the initial -1, like 0, adds no condition.
	 */
	private int filter = -1;

	/**
	 * Table names passed as the table parameter of the Jobpools.loadRight, saveRight and
	 * deleteRight statements, choosing which right table a call reads or writes.
	 */
	private final static String TABLE_DEADLINE_RIGHT = "deadlineRight";
	private final static String TABLE_PRICE_RIGHT = "priceRight";
	private final static String TABLE_PRIORITY_RIGHT = "priorityRight";

	/**
	 * List of Jobpools for customer
	 */
	public List<Jobpool> getJobpools(int customerId) {
		// Only customerId is bound here, with no statusId and no id list, unlike getJobpool(int,
		// StringBuffer), which runs the same statement.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("customerId", customerId);
		return getSqlMapClientTemplate().queryForList("Jobpools.getJobpool", p);
	}

	/**
	 * Runs the same Jobpools.getJobpool statement as getJobpools, also bound to statusId 1 and to
	 * inId, a buffer of ids in the comma-separated form that getAllPoolsWithId builds, e.g. "3, 7,
	 * 12".
	 */
	public List<Jobpool> getJobpool(int customerId, StringBuffer inId){
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("customerId", customerId);
		p.put("statusId", new Integer(1));
		p.put("inId", inId);
		return getSqlMapClientTemplate().queryForList("Jobpools.getJobpool", p);
	}

	/**
	 * Affects only the next list call; that call resets the stored value to 0 before it returns.
	 */
	public void setStatusFilter(int filter) {
		this.filter = filter;
	}

	/**
	 * Plain job listing with the empty entry, without the helpdesk checks.
	 */
	public List<LabelValueBean> listForJobWithEmpty(int userId, AccessList acl) {
		return listForJobWithEmpty(userId, acl, false);
	}

	/**
	 * Plain job listing with no helpdesk checks; only the role 8 rule filters entries.
	 */
	public List<LabelValueBean> listForJob(int userId, AccessList acl) {
		return listForJob(userId, acl, false);
	}

	/**
	 * Builds the listForJob result and then appends a blank label with value "0", so the empty
	 * choice is the last entry, after every jobpool.
	 */
	public List<LabelValueBean> listForJobWithEmpty(int userId, AccessList acl, boolean forHelpdesk){
		List<LabelValueBean> list = listForJob(userId, acl, forHelpdesk);

		list.add(new LabelValueBean("", "0"));

		return list;
	}

	/**
	 * Returns (name, id) pairs for the user's active jobpools, filtered by the role that acl gives
	 * for each jobpool. Role 8 entries are dropped unless the jobpool's devCanCreate flag is set.
	 * With forHelpdesk, a jobpool is also dropped when it has no helpdesk pool, when pool metatag
	 * 18 reads 0, or when the pool's per-role create map holds false for the role. The result is a
	 * new mutable list, so callers may append to it.
	 */
	public List<LabelValueBean> listForJob(int userId, AccessList acl, boolean forHelpdesk) {

			List<LabelValueBean> al = new ArrayList<LabelValueBean>();
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("userId", userId);
			p.put("statusId", 1);

			// Active (statusId 1) jobpools linked to the user; the list is untyped, so each
			// element is cast to Jobpool below.
			List jps = getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolForUser", p);

			for (final Object jp : jps) {
				Jobpool j = (Jobpool) jp;

				// The role is used twice: for the role 8 check and as the key into the pool's
				// per-role create map.
				int role = acl.getJobpoolRight(j.getId());
				HelpdeskPool pool = null;
				if(forHelpdesk){
					// A pool is looked up only when the list is for the helpdesk, so the plain
					// listing makes no builder call per jobpool.
					pool = builder.getHelpdeskPoolByJpid(j.getId());
				}
				if (role == 8) {
					if (!j.isDevCanCreate()) {
						continue;
					}
				}

				boolean add = true;
				if(forHelpdesk){
					// The null test comes first, so the metatag read and the map lookup run only
					// on an existing pool; any one of the three conditions excludes the jobpool.
					if((pool == null) || (pool.getMetatagAsInt(18) == 0) || (!pool.isCreateHelpdeskTaskPerTaskpool().get(role))){
						add = false;
					}
				}
				if(add){
					// The value is the id as a decimal string, e.g. id 42 becomes "42".
					al.add(new LabelValueBean(j.getName(), Integer.toString(j.getId())));
				}
			}

			return al;
	}

	/**
	 * List a cero customer return all
	 */
	public List<Jobpool> list(int cid, int lang) {
		// Loads metadata and the extended metadata for every jobpool.
		return list(cid, lang, true);
	}

	public List<Jobpool> list(int cid, int lang, boolean loadMetaData){
		// Extended metadata stays on; passing loadMetaData false skips every helpdesk lookup, and
		// deleteAll uses that cheaper form.
		return list(cid, lang, loadMetaData, true);
	}

	/**
	 * List a cero customer return all
	 */
	public List<Jobpool> list(int cid, int lang, boolean loadMetaData, boolean extendetMetaData) {
		// Returns the customer's jobpools in query order with their dates converted. A cid above
		// zero limits the query to that customer, lang is always bound, and a pending status
		// filter is applied once. With loadMetaData, all helpdesk mappings are resolved in one
		// builder call and each mapped jobpool gets helpdeskActive from its pool; extendetMetaData
		// also copies visibility, comment, notification, priority and language settings. Jobpools
		// without a mapping keep only the values from the query.
		List<Jobpool> list = new LinkedList<Jobpool>();
		HelpdeskPool pool = null;
		Jobpool j = null;
		String val = null;
		list.clear();

		Map<String, Object> p = new HashMap<String, Object>();
		p.put("langId", lang);
		// A cid of 0 or below binds no customer condition.
		if (cid > 0) {
			p.put("customerId", cid);
		}
		// The filter set by setStatusFilter becomes a statusId condition only when it is above
		// zero.
		if (filter > 0) {
			p.put("statusId", filter);
		}

		List jobpools = getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolStatus", p);

		// Ids are collected first so that a single mapping query covers every jobpool, instead of
		// one lookup per jobpool.
		List<Integer> poolIds = new ArrayList<Integer>();

		for (final Object jobpool : jobpools) {
			poolIds.add(((Jobpool)jobpool).getId());
		}

		Map<Integer, Integer> helpdeskPoolIds = new HashMap<Integer, Integer>();

		if (loadMetaData) {

			Map<Integer, Object> cond = new HashMap<Integer, Object>();
			// The condition is keyed by metatag 48, selecting mappings whose jobpool id is in the
			// set; the HashSet collapses duplicate ids.
			cond.put(48, new HashSet<Integer>(poolIds));

			// The collection holds mapping component ids; each one is loaded, read and closed in
			// the loop below.
			Collection coll = builder.getHelpdeskMappingCollection(cond);

			for (final Object aColl : coll) {
				int id = (Integer) aColl;
				HelpdeskMapping mapping = builder.getHelpdeskMapping(id);
				// Uninitialized mappings contribute nothing but are still closed; an initialized
				// one maps jobpool id (48) to pool component id (49), and a later mapping for the
				// same jobpool overwrites an earlier one.
				if (mapping.isInitialized()) {
					helpdeskPoolIds.put(mapping.getMetatagAsInt(48),
							mapping.getMetatagAsInt(49));
				}
				mapping.close();
			}
		}


		for (final Object jobpool1 : jobpools) {
			j = (Jobpool) jobpool1;
			// The date is rewritten through Utils.SQL2Date for every row, whether or not metadata
			// is loaded.
			j.setDate(Utils.SQL2Date(j.getDate(), false));

			// Added before any metadata work, so jobpools without a mapping, or any jobpool when
			// loadMetaData is false, are still returned.
			list.add(j);

			if (loadMetaData) {
				Integer idPoolInteger = helpdeskPoolIds.get(j.getId());

				// Without a mapping, neither the pool branch nor the default branch runs, so the
				// jobpool keeps the values from the query only.
				if (idPoolInteger != null) {
					pool = builder.getHelpdeskPool(idPoolInteger);

					// An initialized pool has its metatags copied; a mapped pool that is missing
					// or not initialized gets the fixed defaults of the else branch instead.
					if ((pool != null) && pool.isInitialized()) {
						val = pool.getMetatag(18);
						// Only the exact text "1" turns helpdeskActive on; null or any other text
						// turns it off.
						j.setHelpdeskActive((val != null) && (val.equals("1")));

						// Without extendetMetaData, only helpdeskActive is taken from the pool.
						if (extendetMetaData){
							val = pool.getMetatag(77);
							// The cancel and statistics flags (77, 6035, 6036, 79) are true only
							// for the exact text "1".
							j.setSmCanCancel((val != null) && (val.equals("1")));


							val = pool.getMetatag(6035);
							j.setCmCannotCancel((val != null) && (val.equals("1")));

							val = pool.getMetatag(6036);
							j.setCustCannotCancel((val != null) && (val.equals("1")));

							val = pool.getMetatag(79);
							j.setShowStatistics((val != null) && (val.equals("1")));

							// ShowStatJbm changes only for "0", "1" or "2"; any other text leaves
							// the jobpool's current value.
							val = pool.getMetatag(82);

							if (val.equals("0")) {
								j.setShowStatJbm(0);
							}

							if (val.equals("1")) {
								j.setShowStatJbm(1);
							}

							if (val.equals("2")) {
								j.setShowStatJbm(2);
							}

							// Same rule as metatag 82: only "0", "1" or "2" changes ShowStatDev.
							val = pool.getMetatag(83);

							if (val.equals("0")) {
								j.setShowStatDev(0);
							}

							if (val.equals("1")) {
								j.setShowStatDev(1);
							}

							if (val.equals("2")) {
								j.setShowStatDev(2);
							}

							// Visibility flags 84 to 99 default to visible: null, "" or "1" give
							// true, and anything else, such as "0", gives false.
							val = pool.getMetatag(84);
							j.setJbmSeeJbm((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(85);
							j.setJbmSeeJbmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(86);
							j.setJbmSeePrjmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(87);
							j.setJbmSeeDev((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(88);
							j.setJbmngSeeJbm((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(89);
							j.setJbmngSeeJbmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(90);
							j.setJbmngSeePrjmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(91);
							j.setJbmngSeeDev((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(92);
							j.setPrjmngSeeJbm((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(93);
							j.setPrjmngSeeJbmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(94);
							j.setPrjmngSeePrjmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(95);
							j.setPrjmngSeeDev((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(96);
							j.setDevSeeJbm((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(97);
							j.setDevSeeJbmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(98);
							j.setDevSeePrjmng((val == null) || (val.equals("")) || (val.equals("1")));

							val = pool.getMetatag(99);
							j.setDevSeeDev((val == null) || (val.equals("")) || (val.equals("1")));

							// With a pool present, this reads max priority, the three label lists
							// and the confirmation flags from metatags 101 to 104, 115, 5001 and
							// 5002.
							loadPriorityProps(pool, j);

							j.setCanHiddenComment(pool.getCanHiddenComment());
							j.setCanPlainComment(pool.getCanPlainComment());
							j.setDefaultComment(pool.getDefaultComment());

							j.setCanCreateAutotask(pool.getCanCreateAutotask());

							val = pool.getMetatag(6015);
							// Metatag 6015 is parsed as an int, with 7 when it is null or empty;
							// e.g. "3" gives 3, and non-numeric text makes Integer.parseInt throw
							// NumberFormatException.
							j.setHdNotifSetting(((val != null) && (!val.equals("")))?Integer.parseInt(val):7);

							val = pool.getMetatag(6016);
							// An empty or missing 6016 falls back to "comment", the same value the
							// default branches use.
							j.setFirstItemOfListTasks((val != null) && (!val.equals(""))?val:"comment");

							val = pool.getMetatag(6018);
							// The default subject template is the same text that the default
							// branches and getAllPoolsWithId use.
							j.setNotifSubject((val != null) && (!val.equals("")) ? val : "<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");

							val = pool.getMetatag(6020);
							// Metatag 6020 enables owner assignment only on the exact text "1".
							j.setDeveloperCanAssignOwner((val != null) && (val.equals("1")));

							j.setCanChangeTaskDescription(pool.getCanChangeTaskDescription());
							j.setCanChangeTaskName(pool.getCanChangeTaskName());

							j.setFormatPriorityDetail(pool.getFormatPriorityDetail());
							j.setFormatPriorityOverview(pool.getFormatPriorityOverview());

							// The per-role map is taken from the pool as it is; listForJob reads
							// this kind of map per role.
							j.setCreateHelpdeskTaskPerTaskpool(pool.isCreateHelpdeskTaskPerTaskpool());

							//Jazykova podpora helpdesku
							j.setHelpdeskLangAllowedCz(pool.getLangAllowedCz().equals("on"));
							// Each language counts as allowed only when its pool value equals
							// "on", including the Cz check just above; the default language is
							// copied unchanged.
							j.setHelpdeskLangAllowedEn(pool.getLangAllowedEn().equals("on"));
							j.setHelpdeskLangAllowedDe(pool.getLangAllowedDe().equals("on"));
							j.setHelpdeskLangDefault(pool.getLangDefault());
						}
					}
					else {
						// A mapping exists but its pool is missing or uninitialized: short loop
						// on, statistics shown at level 1 for both, every visibility flag true,
						// comment and autotask settings from HelpdeskPoolImpl's static defaults,
						// notification setting 7, subject template, number formats, and no allowed
						// languages.
						j.setShortLoop(true);
						j.setShowStatistics(true);
						j.setShowStatJbm(1);
						j.setShowStatDev(1);
						j.setJbmSeeJbm(true);
						j.setJbmSeeJbmng(true);
						j.setJbmSeePrjmng(true);
						j.setJbmSeeDev(true);
						j.setJbmngSeeJbm(true);
						j.setJbmngSeeJbmng(true);
						j.setJbmngSeePrjmng(true);
						j.setJbmngSeeDev(true);
						j.setPrjmngSeeJbm(true);
						j.setPrjmngSeeJbmng(true);
						j.setPrjmngSeePrjmng(true);
						j.setPrjmngSeeDev(true);
						j.setDevSeeJbm(true);
						j.setDevSeeJbmng(true);
						j.setDevSeePrjmng(true);
						j.setDevSeeDev(true);
						j.setCanHiddenComment(HelpdeskPoolImpl.oldSettingHiddenComment());
						j.setCanPlainComment(HelpdeskPoolImpl.oldSettingPlainComment());
						j.setDefaultComment(HelpdeskPoolImpl.oldDefaultComment());

						j.setCanCreateAutotask(HelpdeskPoolImpl.oldSettingCreateAutotask());
						j.setHdNotifSetting(7);
						j.setFirstItemOfListTasks("comment");
						j.setNotifSubject("<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");
						j.setDeveloperCanAssignOwner(false);
						j.setCanChangeTaskDescription(HelpdeskPoolImpl.createMapCanChangeTaskValues());
						j.setCanChangeTaskName(HelpdeskPoolImpl.createMapCanChangeTaskValues());
						j.setFormatPriorityDetail("number");
						j.setFormatPriorityOverview("number");
						j.setCreateHelpdeskTaskPerTaskpool(HelpdeskPoolImpl.createHelpdeskTaskPerTaskpoolRolesMap());

						j.setHelpdeskLangAllowedCz(false);
						j.setHelpdeskLangAllowedEn(false);
						j.setHelpdeskLangAllowedDe(false);
						j.setHelpdeskLangDefault("");

						// The pool may be non-null here because it is only uninitialized;
						// loadPriorityProps then reads its metatags instead of using the null-pool
						// defaults.
						loadPriorityProps(pool, j);
					}

					// An uninitialized pool is still closed here; a null pool needs no close.
					if(pool != null){
						pool.close();
					}
				}
			}
		}

		// Consumes the status filter, so the next list call sees 0 and adds no status condition
		// unless setStatusFilter is called again.
		filter = 0;
		return list;
	}

	/**
	 * Create jobpool.
	 */
	public int create(Jobpool j) {
		// Inserts a new jobpool row, saves its deadline, price and priority settings through the
		// Jobpool, and takes the new id as the jobpool table's current maximum. Its fields are
		// then written to a linked helpdesk pool, or to a newly built pool plus mapping when none
		// is linked. Returns the new id, or 0 when Global.getMaxId yields null. Notification start
		// or stop that Utils.checkTimeInterval rejects (returns null) is stored as null.
		int start[] = Utils.checkTimeInterval(j.getNotifStart());
		if (start == null) {
			j.setNotifStart(null);
		}
		int stop[] = Utils.checkTimeInterval(j.getNotifStop());
		if (stop == null) {
			j.setNotifStop(null);
		}

		// An empty date is stored as null
		if ((j.getDate() == null) || (j.getDate().length() == 0)) {
			j.setDate(null);
		}
		getSqlMapClientTemplate().insert("Jobpools.insertJobpool", j);

		j.saveDeadlineSettings();
		j.savePriceSettings();
		j.savePrioritySettings();

		// The maximum jobpool id is the new row's id only as long as no other jobpool row is
		// inserted between the insert and this query.
		Integer lastId = (Integer) getSqlMapClientTemplate().queryForObject("Global.getMaxId", "jobpool");
		int jid = 0;
		if (lastId != null) {
			jid = lastId;
			j.setId(jid);
		}

		// If a pool is already linked to this id it is updated in place; otherwise the else branch
		// builds one and links it.
		HelpdeskPool pool = builder.getHelpdeskPoolByJpid(j.getId());
		if (pool != null) {
			// Booleans are stored as "1" or "0", the same text the read paths test for.
			pool.setMetatag(77,
					j.isSmCanCancel() ? "1" : "0");
			pool.setMetatag(6035, j
					.isCmCannotCancel() ? "1" : "0");
			pool.setMetatag(6036, j
					.isCustCannotCancel() ? "1" : "0");
			pool.setMetatag(79,
					j.isShowStatistics() ? "1" : "0");

			// Only levels 0, 1 and 2 are written to metatag 82; any other level leaves the metatag
			// unchanged.
			if (j.getShowStatJbm() == 0) {
				pool.setMetatag(82, "0");
			}

			if (j.getShowStatJbm() == 1) {
				pool.setMetatag(82, "1");
			}

			if (j.getShowStatJbm() == 2) {
				pool.setMetatag(82, "2");
			}

			if (j.getShowStatDev() == 0) {
				pool.setMetatag(83, "0");
			}

			if (j.getShowStatDev() == 1) {
				pool.setMetatag(83, "1");
			}

			if (j.getShowStatDev() == 2) {
				pool.setMetatag(83, "2");
			}

			pool.setMetatag(84, j.isJbmSeeJbm() ? "1" : "0");
			pool.setMetatag(85, j.isJbmSeeJbmng() ? "1" : "0");
			pool.setMetatag(86, j.isJbmSeePrjmng() ? "1" : "0");
			pool.setMetatag(87, j.isJbmSeeDev() ? "1" : "0");
			pool.setMetatag(88, j.isJbmngSeeJbm() ? "1" : "0");
			pool.setMetatag(89, j.isJbmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(90, j.isJbmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(91, j.isJbmngSeeDev() ? "1" : "0");
			pool.setMetatag(92, j.isPrjmngSeeJbm() ? "1" : "0");
			pool.setMetatag(93, j.isPrjmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(94, j.isPrjmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(95, j.isPrjmngSeeDev() ? "1" : "0");
			pool.setMetatag(96, j.isDevSeeJbm() ? "1" : "0");
			pool.setMetatag(97, j.isDevSeeJbmng() ? "1" : "0");
			pool.setMetatag(98, j.isDevSeePrjmng() ? "1" : "0");
			pool.setMetatag(99, j.isDevSeeDev() ? "1" : "0");

			// Writes max priority, the three label lists and the confirmation flags to metatags
			// 101 to 104, 115, 5001 and 5002.
			savePriorityProps(pool, j);

			pool.setCanHiddenComment(j.getCanHiddenComment());
			pool.setCanPlainComment(j.getCanPlainComment());
			pool.setDefaultComment(j.getDefaultComment());

			pool.setCanCreateAutotask(j.getCanCreateAutotask());

			pool.setMetatag(6016, j.getFirstItemOfListTasks());
			pool.setMetatag(6018, j.getNotifSubject());
			pool.setMetatag(6020, j.isDeveloperCanAssignOwner()?"1":"0");

			pool.setCanChangeTaskDescription(j.getCanChangeTaskDescription());
			pool.setCanChangeTaskName(j.getCanChangeTaskName());

			pool.setFormatPriorityDetail(j.getFormatPriorityDetail());
			pool.setFormatPriorityOverview(j.getFormatPriorityOverview());

			// POP3 settings go to metatags 15 (as int), 4, 5, 3 and 6038, which getJobpool reads
			// back.
			pool.setMetatagAsInt(15,j.getPop3Active());
			pool.setMetatag(4,j.getPop3Login());
			pool.setMetatag(5,j.getPop3Password());
			pool.setMetatag(3,j.getPop3Host());
			pool.setMetatag(6038,j.getPop3LastTimeException());

			// store persists every metatag set above; the pool is closed only after the store.
			pool.store();
			pool.close();
		}

		else {
			// No linked pool: a new pool is filled with the same values, stored so it gets a
			// component id, and then linked through a new mapping.
			pool = builder.getHelpdeskPool();
			pool.setMetatag(77,
					j.isSmCanCancel() ? "1" : "0");
			pool.setMetatag(6035, j
					.isCmCannotCancel() ? "1" : "0");
			pool.setMetatag(6036, j
					.isCustCannotCancel() ? "1" : "0");
			pool.setMetatag(79,
					j.isShowStatistics() ? "1" : "0");

			if (j.getShowStatJbm() == 0) {
				pool.setMetatag(82, "0");
			}

			if (j.getShowStatJbm() == 1) {
				pool.setMetatag(82, "1");
			}

			if (j.getShowStatJbm() == 2) {
				pool.setMetatag(82, "2");
			}

			if (j.getShowStatDev() == 0) {
				pool.setMetatag(83, "0");
			}

			if (j.getShowStatDev() == 1) {
				pool.setMetatag(83, "1");
			}

			if (j.getShowStatDev() == 2) {
				pool.setMetatag(83, "2");
			}

			pool.setMetatag(84, j.isJbmSeeJbm() ? "1" : "0");
			pool.setMetatag(85, j.isJbmSeeJbmng() ? "1" : "0");
			pool.setMetatag(86, j.isJbmSeePrjmng() ? "1" : "0");
			pool.setMetatag(87, j.isJbmSeeDev() ? "1" : "0");
			pool.setMetatag(88, j.isJbmngSeeJbm() ? "1" : "0");
			pool.setMetatag(89, j.isJbmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(90, j.isJbmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(91, j.isJbmngSeeDev() ? "1" : "0");
			pool.setMetatag(92, j.isPrjmngSeeJbm() ? "1" : "0");
			pool.setMetatag(93, j.isPrjmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(94, j.isPrjmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(95, j.isPrjmngSeeDev() ? "1" : "0");
			pool.setMetatag(96, j.isDevSeeJbm() ? "1" : "0");
			pool.setMetatag(97, j.isDevSeeJbmng() ? "1" : "0");
			pool.setMetatag(98, j.isDevSeePrjmng() ? "1" : "0");
			pool.setMetatag(99, j.isDevSeeDev() ? "1" : "0");

			pool.setCanHiddenComment(j.getCanHiddenComment());
			pool.setCanPlainComment(j.getCanPlainComment());
			pool.setDefaultComment(j.getDefaultComment());

			pool.setCanCreateAutotask(j.getCanCreateAutotask());

			pool.setMetatag(6016, j.getFirstItemOfListTasks());
			pool.setMetatag(6018, j.getNotifSubject());
			pool.setMetatag(6020, j.isDeveloperCanAssignOwner()?"1":"0");

			pool.setCanChangeTaskDescription(j.getCanChangeTaskDescription());
			pool.setCanChangeTaskName(j.getCanChangeTaskName());

			pool.setFormatPriorityDetail(j.getFormatPriorityDetail());
			pool.setFormatPriorityOverview(j.getFormatPriorityOverview());

			pool.setMetatagAsInt(15,j.getPop3Active());
			pool.setMetatag(4,j.getPop3Login());
			pool.setMetatag(5,j.getPop3Password());
			pool.setMetatag(3,j.getPop3Host());
			pool.setMetatag(6038,j.getPop3LastTimeException());

			savePriorityProps(pool, j);

			// The pool is stored before the mapping is written, since the mapping needs
			// pool.getComponentId().
			pool.store();

			// The mapping pairs jobpool id (48) with pool component id (49), the link that list
			// and getAllPoolsWithId resolve later.
			HelpdeskMapping mapping = builder.getHelpdeskMapping();
			mapping.setMetatagAsInt(48, j.getId());
			mapping.setMetatagAsInt(49, pool.getComponentId());
			mapping.store();
			mapping.close();
			pool.close();
		}

		return jid;
	}

	/**
	 * Create jobpool with the given helpdesk pool.
	 */
	public int create(Jobpool j, HelpdeskPool pool) {
		// Inserts a jobpool row and links it to a caller-supplied pool: the pool receives the new
		// jobpool id, is stored, and a new mapping pairs the two. Only the jobpool id is written
		// into the pool here; its other metatags are whatever the caller set. The pool is closed
		// before returning, so callers should not use it afterwards.
		int start[] = Utils.checkTimeInterval(j.getNotifStart());
		if (start == null) {
			j.setNotifStart(null);
		}
		int stop[] = Utils.checkTimeInterval(j.getNotifStop());
		if (stop == null) {
			j.setNotifStop(null);
		}

		getSqlMapClientTemplate().insert("Jobpools.insertJobpool", j);

		j.saveDeadlineSettings();
		j.savePriceSettings();
		j.savePrioritySettings();

		Integer lastId = (Integer) getSqlMapClientTemplate().queryForObject("Global.getMaxId", "jobpool");
		int jid = 0;
		if (lastId != null) {
			jid = lastId;
			j.setId(jid);
		}
		// The id is set on the pool before the store so that the stored pool carries it.
		pool.setjobpoolId(j.getId());
		pool.store();

		HelpdeskMapping mapping = builder.getHelpdeskMapping();
		mapping.setMetatagAsInt(48, j.getId());
		mapping.setMetatagAsInt(49, pool
				.getComponentId());
		mapping.store();
		mapping.close();
		pool.close();

		// Returns j.getId(), which keeps its earlier value when getMaxId gives null, whereas
		// create(Jobpool) returns 0 in that case.
		return j.getId();
	}

	/**
	 * Update jobpool and its helpdesk pool settings.
	 */
	public boolean update(Jobpool j) {
		// Updates the jobpool row and its right settings, then writes the Jobpool's fields back to
		// its helpdesk pool; when no pool is linked, it builds and links one exactly as create
		// does. The return value is always true; failures surface as exceptions from the template
		// or the pool.
		int start[] = Utils.checkTimeInterval(j.getNotifStart());
		if (start == null) {
			j.setNotifStart(null);
		}
		int stop[] = Utils.checkTimeInterval(j.getNotifStop());
		if (stop == null) {
			j.setNotifStop(null);
		}

		boolean ret = true;
		HelpdeskPool pool = null;

		getSqlMapClientTemplate().update("Jobpools.updateJobpool", j);

		j.saveDeadlineSettings();
		j.savePriceSettings();
		j.savePrioritySettings();

		// Same branch as in create: update the linked pool in place or fall through to building a
		// new one.
		pool = builder.getHelpdeskPoolByJpid(j.getId());
		if (pool != null) {
			pool.setMetatag(77,
					j.isSmCanCancel() ? "1" : "0");
			pool.setMetatag(6035, j
					.isCmCannotCancel() ? "1" : "0");
			pool.setMetatag(6036, j
					.isCustCannotCancel() ? "1" : "0");
			pool.setMetatag(79,
					j.isShowStatistics() ? "1" : "0");

			if (j.getShowStatJbm() == 0) {
				pool.setMetatag(82, "0");
			}

			if (j.getShowStatJbm() == 1) {
				pool.setMetatag(82, "1");
			}

			if (j.getShowStatJbm() == 2) {
				pool.setMetatag(82, "2");
			}

			if (j.getShowStatDev() == 0) {
				pool.setMetatag(83, "0");
			}

			if (j.getShowStatDev() == 1) {
				pool.setMetatag(83, "1");
			}

			if (j.getShowStatDev() == 2) {
				pool.setMetatag(83, "2");
			}

			pool.setMetatag(84, j.isJbmSeeJbm() ? "1" : "0");
			pool.setMetatag(85, j.isJbmSeeJbmng() ? "1" : "0");
			pool.setMetatag(86, j.isJbmSeePrjmng() ? "1" : "0");
			pool.setMetatag(87, j.isJbmSeeDev() ? "1" : "0");
			pool.setMetatag(88, j.isJbmngSeeJbm() ? "1" : "0");
			pool.setMetatag(89, j.isJbmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(90, j.isJbmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(91, j.isJbmngSeeDev() ? "1" : "0");
			pool.setMetatag(92, j.isPrjmngSeeJbm() ? "1" : "0");
			pool.setMetatag(93, j.isPrjmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(94, j.isPrjmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(95, j.isPrjmngSeeDev() ? "1" : "0");
			pool.setMetatag(96, j.isDevSeeJbm() ? "1" : "0");
			pool.setMetatag(97, j.isDevSeeJbmng() ? "1" : "0");
			pool.setMetatag(98, j.isDevSeePrjmng() ? "1" : "0");
			pool.setMetatag(99, j.isDevSeeDev() ? "1" : "0");

			savePriorityProps(pool, j);

			pool.setCanHiddenComment(j.getCanHiddenComment());
			pool.setCanPlainComment(j.getCanPlainComment());
			pool.setDefaultComment(j.getDefaultComment());

			pool.setCanCreateAutotask(j.getCanCreateAutotask());

			pool.setMetatag(6016, j.getFirstItemOfListTasks());
			pool.setMetatag(6018, j.getNotifSubject());
			pool.setMetatag(6020, j.isDeveloperCanAssignOwner()?"1":"0");

			pool.setCanChangeTaskDescription(j.getCanChangeTaskDescription());
			pool.setCanChangeTaskName(j.getCanChangeTaskName());
			pool.setFormatPriorityDetail(j.getFormatPriorityDetail());

			pool.setMetatagAsInt(15,j.getPop3Active());
			pool.setMetatag(4,j.getPop3Login());
			pool.setMetatag(5,j.getPop3Password());
			pool.setMetatag(3,j.getPop3Host());
			pool.setMetatag(6038,j.getPop3LastTimeException());

			// The order of the setter calls does not matter as long as they all come before
			// store().
			pool.setFormatPriorityOverview(j.getFormatPriorityOverview());

			pool.store();

			pool.close();
		}
		else {
			// Same new-pool-and-mapping path as in create, with the values set in a different
			// order before the single store.
			pool = builder.getHelpdeskPool();
			pool.setMetatag(77,j.isSmCanCancel() ? "1" : "0");

			pool.setMetatag(6035, j.isCmCannotCancel() ? "1" : "0");

			pool.setMetatag(6036, j
					.isCustCannotCancel() ? "1" : "0");
			pool.setMetatag(79,
					j.isShowStatistics() ? "1" : "0");

			if (j.getShowStatJbm() == 0) {
				pool.setMetatag(82, "0");
			}

			if (j.getShowStatJbm() == 1) {
				pool.setMetatag(82, "1");
			}

			if (j.getShowStatJbm() == 2) {
				pool.setMetatag(82, "2");
			}

			if (j.getShowStatDev() == 0) {
				pool.setMetatag(83, "0");
			}

			if (j.getShowStatDev() == 1) {
				pool.setMetatag(83, "1");
			}

			if (j.getShowStatDev() == 2) {
				pool.setMetatag(83, "2");
			}

			pool.setMetatag(84, j.isJbmSeeJbm() ? "1" : "0");
			pool.setMetatag(85, j.isJbmSeeJbmng() ? "1" : "0");
			pool.setMetatag(86, j.isJbmSeePrjmng() ? "1" : "0");
			pool.setMetatag(87, j.isJbmSeeDev() ? "1" : "0");
			pool.setMetatag(88, j.isJbmngSeeJbm() ? "1" : "0");
			pool.setMetatag(89, j.isJbmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(90, j.isJbmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(91, j.isJbmngSeeDev() ? "1" : "0");
			pool.setMetatag(92, j.isPrjmngSeeJbm() ? "1" : "0");
			pool.setMetatag(93, j.isPrjmngSeeJbmng() ? "1" : "0");
			pool.setMetatag(94, j.isPrjmngSeePrjmng() ? "1" : "0");
			pool.setMetatag(95, j.isPrjmngSeeDev() ? "1" : "0");
			pool.setMetatag(96, j.isDevSeeJbm() ? "1" : "0");
			pool.setMetatag(97, j.isDevSeeJbmng() ? "1" : "0");
			pool.setMetatag(98, j.isDevSeePrjmng() ? "1" : "0");
			pool.setMetatag(99, j.isDevSeeDev() ? "1" : "0");

			pool.setMetatag(6016, j.getFirstItemOfListTasks());
			pool.setMetatag(6018, j.getNotifSubject());

			pool.setMetatag(6020, j.isDeveloperCanAssignOwner()?"1":"0");

			pool.setCanChangeTaskDescription(j.getCanChangeTaskDescription());
			pool.setCanChangeTaskName(j.getCanChangeTaskName());
			pool.setFormatPriorityDetail(j.getFormatPriorityDetail());
			pool.setFormatPriorityOverview(j.getFormatPriorityOverview());

			pool.setCanHiddenComment(j.getCanHiddenComment());
			pool.setCanPlainComment(j.getCanPlainComment());
			pool.setDefaultComment(j.getDefaultComment());

			pool.setCanCreateAutotask(j.getCanCreateAutotask());

			pool.setMetatagAsInt(15,j.getPop3Active());
			pool.setMetatag(4,j.getPop3Login());
			pool.setMetatag(5,j.getPop3Password());
			pool.setMetatag(6038,j.getPop3LastTimeException());
			pool.setMetatag(3,j.getPop3Host());

			savePriorityProps(pool, j);

			pool.store();

			// Links the jobpool to the new pool so that later reads find it through metatags 48
			// and 49.
			HelpdeskMapping mapping = builder.getHelpdeskMapping();
			mapping.setMetatagAsInt(48, j.getId());
			mapping.setMetatagAsInt(49, pool
					.getComponentId());
			mapping.store();
			mapping.close();
			pool.close();
		}

		return ret;
	}

	/**
	 * List of Jobpools for user
	 */
	public List listForUser(int newuser_id) {
		// Id and name rows of the user's jobpools as Jobpools.getJobpoolIdName returns them; no
		// status condition is bound.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("userId", newuser_id);
		return getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolIdName", p);
	}

	/**
	 * Loads one jobpool by id and returns null when no row matches. With full, it fills per-state
	 * job counts with one Jobs.getCountJob query per idx and derives total and totalOwn. Whether
	 * or not full is set, it then merges helpdesk pool metatags, including POP3 settings, or
	 * applies defaults when no pool is linked.
	 */
	public Jobpool getJobpool(int jobpool_id, boolean full, int newuser_id,
			AccessList al) {

		Integer countTemp;
		Jobpool j = null;

		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", jobpool_id);

		j = (Jobpool) getSqlMapClientTemplate().queryForObject("Jobpools.getJobpool",
				p);
		if (j != null) {
			if (full) {
					// The map is cleared once and then reused; only idx changes between the count
					// queries, so jobpoolId stays bound for all of them.
					p.clear();
					p.put("jobpoolId", j.getId());
					// Each idx selects one count, stored in the setter that follows; pairs such as
					// 30 and 10 fill a field and its Over counterpart.
					p.put("idx", 30);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setNotTaken(countTemp);
					p.put("idx", 10);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setNotTakenOver(countTemp);
					p.put("idx", 40);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setTaken(countTemp);

					p.put("idx", 20);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setTakenOver(countTemp);

					p.put("idx", 60);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setFinished(countTemp);
					p.put("idx", 50);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setFinishedOver(countTemp);

					// The idx 65 count goes to approved when poolType is set and is otherwise
					// folded into finished; e.g. finished 4 plus 2 gives 6.
					p.put("idx", 65);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);

					if (j.isPoolType()) {
							j.setApproved(countTemp);
					} else {
							j.setFinished(j.getFinished() + countTemp);
					}


					// The idx 68 count goes the same way, to approvedOver or added into
					// finishedOver.
					p.put("idx", 68);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);


					if (j.isPoolType()) {
								j.setApprovedOver(countTemp);
					} else {
								j.setFinishedOver(j.getFinishedOver() + countTemp);
					}

					p.put("idx", 80);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setConfirmed(countTemp);
					p.put("idx", 70);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setConfirmedOver(countTemp);

					// The idx 85 count goes to invoiced when invoiceLoop is set and is otherwise
					// added into confirmed.
					p.put("idx", 85);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);

					if (j.isInvoiceLoop()) {
								j.setInvoiced(countTemp);
					} else {
								j.setConfirmed(j.getConfirmed() + countTemp);
					}
					// The idx 88 count goes to invoicedOver or is added into confirmedOver, under
					// the same invoiceLoop rule.
					p.put("idx", 88);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);

					if (j.isInvoiceLoop()) {
								j.setInvoicedOver(countTemp);
					} else {
								j.setConfirmedOver(j.getConfirmedOver() + countTemp);
					}

					p.put("idx", 90);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setDisabled(countTemp);
					p.put("idx", 100);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setDisabledOver(countTemp);
					// Disabled becomes the sum of both counts, e.g. 3 and 1 give 4, while
					// disabledOver keeps 1.
					j.setDisabled(j.getDisabled() + j.getDisabledOver());

					p.put("idx", 110);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setArchived(countTemp);
					p.put("idx", 120);
					countTemp = (Integer) getSqlMapClientTemplate().queryForObject(
								"Jobs.getCountJob", p);
					j.setArchivedOver(countTemp);

					// DisabledOver is not in the sum because disabled already contains it; e.g.
					// with 4 disabled and every other field 0, the total is 4.
					j.setTotal(j.getNotTaken() + j.getTaken() + j.getFinished()
							+ j.getConfirmed() + j.getArchived() + j.getDisabled()
							+ j.getNotTakenOver() + j.getTakenOver() + j.getFinishedOver()
							+ j.getConfirmedOver() + j.getArchivedOver());

					// Approved and invoiced counts are added only when their flags sent the counts
					// there; otherwise those counts already sit inside finished or confirmed.
					if (j.isPoolType()) {
							j.setTotal(j.getTotal() + j.getApprovedOver() + j.getApproved());
					}
					if (j.isInvoiceLoop()) {
							j.setTotal(j.getTotal() + j.getInvoicedOver() + j.getInvoiced());
					}

					// The Own fields are summed as the Jobpool already holds them, since this
					// method queries none of them, and the same flag rules add approved and
					// invoiced.
					j.setTotalOwn(j.getNotTakenOwn() + j.getTakenOwn()
							+ j.getFinishedOwn() + j.getConfirmedOwn()
							+ j.getArchivedOwn() + j.getDisabledOwn()
							+ j.getNotTakenOverOwn() + j.getTakenOverOwn()
							+ j.getFinishedOverOwn() + j.getConfirmedOverOwn()
							+ j.getArchivedOverOwn());

					if (j.isPoolType()) {
							j.setTotalOwn(j.getTotalOwn() + j.getApprovedOverOwn() + j.getApprovedOwn());
					}
					if (j.isInvoiceLoop()) {
							j.setTotalOwn(j.getTotalOwn() + j.getInvoicedOverOwn() + j.getInvoicedOwn());
					}
			}

			// This lookup runs on every found row, not only with full.
			HelpdeskPool pool = builder.getHelpdeskPoolByJpid(j.getId());
			if (pool != null) {
					String val = pool
							.getMetatag(77);
					j.setSmCanCancel((val != null) && (val.equals("1")));

					val = pool.getMetatag(6035);
					j.setCmCannotCancel((val != null) && (val.equals("1")));

					val = pool.getMetatag(6036);
					j.setCustCannotCancel((val != null) && (val.equals("1")));

					String val3 = pool.getMetatag(18);
					j.setHelpdeskActive((val3 != null) && (val3.equals("1")));

					String val4 = pool.getMetatag(79);
					j.setShowStatistics((val4 != null) && (val4.equals("1")));

					// ShowStatJbm and ShowStatDev change only for "0", "1" or "2", as in list.
					String val5 = pool.getMetatag(82);

					if (val5.equals("0")) {
							j.setShowStatJbm(0);
					}

					if (val5.equals("1")) {
							j.setShowStatJbm(1);
					}

					if (val5.equals("2")) {
							j.setShowStatJbm(2);
					}

					String val6 = pool.getMetatag(83);

					if (val6.equals("0")) {
							j.setShowStatDev(0);
					}

					if (val6.equals("1")) {
							j.setShowStatDev(1);
					}

					if (val6.equals("2")) {
							j.setShowStatDev(2);
					}

					// Null, "" or "1" mean visible for metatags 84 to 99, as in list.
					String val7 = pool.getMetatag(84);
					j.setJbmSeeJbm((val7 == null) || (val7.equals("")) || (val7.equals("1")));

					String val8 = pool.getMetatag(85);
					j.setJbmSeeJbmng((val8 == null) || (val8.equals("")) || (val8.equals("1")));

					String val9 = pool.getMetatag(86);
					j.setJbmSeePrjmng((val9 == null) || (val9.equals("")) || (val9.equals("1")));

					String val10 = pool.getMetatag(87);
					j.setJbmSeeDev((val10 == null) || (val10.equals("")) || (val10.equals("1")));

					String val11 = pool.getMetatag(88);
					j.setJbmngSeeJbm((val11 == null) || (val11.equals("")) || (val11.equals("1")));

					String val12 = pool.getMetatag(89);
					j.setJbmngSeeJbmng((val12 == null) || (val12.equals("")) || (val12.equals("1")));

					String val13 = pool.getMetatag(90);
					j.setJbmngSeePrjmng((val13 == null) || (val13.equals("")) || (val13.equals("1")));

					String val14 = pool.getMetatag(91);
					j.setJbmngSeeDev((val14 == null) || (val14.equals("")) || (val14.equals("1")));

					String val15 = pool.getMetatag(92);
					j.setPrjmngSeeJbm((val15 == null) || (val15.equals("")) || (val15.equals("1")));

					String val16 = pool.getMetatag(93);
					j.setPrjmngSeeJbmng((val16 == null) || (val16.equals("")) || (val16.equals("1")));

					String val17 = pool.getMetatag(94);
					j.setPrjmngSeePrjmng((val17 == null) || (val17.equals("")) || (val17.equals("1")));

					String val18 = pool.getMetatag(95);
					j.setPrjmngSeeDev((val18 == null) || (val18.equals("")) || (val18.equals("1")));

					String val19 = pool.getMetatag(96);
					j.setDevSeeJbm((val19 == null) || (val19.equals("")) || (val19.equals("1")));

					String val20 = pool.getMetatag(97);
					j.setDevSeeJbmng((val20 == null) || (val20.equals("")) || (val20.equals("1")));

					String val21 = pool.getMetatag(98);
					j.setDevSeePrjmng((val21 == null) || (val21.equals("")) || (val21.equals("1")));

					String val22 = pool.getMetatag(99);
					j.setDevSeeDev((val22 == null) || (val22.equals("")) || (val22.equals("1")));

					j.setCanHiddenComment(pool.getCanHiddenComment());
					j.setCanPlainComment(pool.getCanPlainComment());
					j.setDefaultComment(pool.getDefaultComment());

					j.setCanCreateAutotask(pool.getCanCreateAutotask());

					// Metatag 6015 parses to an int, with 7 when it is empty; the next three reads
					// reuse the same variable.
					String val24 = pool.getMetatag(6015);
					j.setHdNotifSetting(((val24 != null) && (!val24.equals("")))?Integer.parseInt(val24):7);

					val24 = pool.getMetatag(6016);
					j.setFirstItemOfListTasks((val24 != null) && (!val24.equals(""))?val24:"comment");

					val24 = pool.getMetatag(6018);
					j.setNotifSubject((val24 != null) && (!val24.equals("")) ? val24 : "<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");

					val24 = pool.getMetatag(6020);
					j.setDeveloperCanAssignOwner((val24 != null) && (val24.equals("1")));

					j.setCanChangeTaskDescription(pool.getCanChangeTaskDescription());
					j.setCanChangeTaskName(pool.getCanChangeTaskName());

					j.setFormatPriorityDetail(pool.getFormatPriorityDetail());
					j.setFormatPriorityOverview(pool.getFormatPriorityOverview());

					j.setCreateHelpdeskTaskPerTaskpool(pool.isCreateHelpdeskTaskPerTaskpool());

					//Jazykova podpora helpdesku
					j.setHelpdeskLangAllowedCz(pool.getLangAllowedCz().equals("on"));
					// A language counts as allowed only on "on", with the Cz check just above
					// included.
					j.setHelpdeskLangAllowedEn(pool.getLangAllowedEn().equals("on"));
					j.setHelpdeskLangAllowedDe(pool.getLangAllowedDe().equals("on"));
					j.setHelpdeskLangDefault(pool.getLangDefault());

					//POP3 account settings

					j.setPop3ActiveAsInt(pool.getMetatagAsInt(15));
					// These are the metatags that create and update write from the POP3 fields;
					// metatag 15 is read as an int.
					j.setPop3Host(pool.getMetatag(3));
					j.setPop3Login(pool.getMetatag(4));
					j.setPop3Password(pool.getMetatag(5));
					j.setPop3LastTimeException(pool.getMetatag(6038));

					// Priority settings are read before close because loadPriorityProps still
					// reads the pool.
					loadPriorityProps(pool, j);

					pool.close();
			}

			else {
					// No linked pool: the same visibility and statistics defaults as list, plus
					// cmApproveReal false and empty POP3 fields; unlike list, the comment and
					// autotask settings are not set here.
					j.setShortLoop(true);
					j.setShowStatistics(true);
					j.setShowStatJbm(1);
					j.setShowStatDev(1);
					j.setJbmSeeJbm(true);
					j.setJbmSeeJbmng(true);
					j.setJbmSeePrjmng(true);
					j.setJbmSeeDev(true);
					j.setJbmngSeeJbm(true);
					j.setJbmngSeeJbmng(true);
					j.setJbmngSeePrjmng(true);
					j.setJbmngSeeDev(true);
					j.setPrjmngSeeJbm(true);
					j.setPrjmngSeeJbmng(true);
					j.setPrjmngSeePrjmng(true);
					j.setPrjmngSeeDev(true);
					j.setDevSeeJbm(true);
					j.setDevSeeJbmng(true);
					j.setDevSeePrjmng(true);
					j.setDevSeeDev(true);
					j.setHdNotifSetting(7);
					j.setFirstItemOfListTasks("comment");
					j.setNotifSubject("<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");
					j.setDeveloperCanAssignOwner(false);
					j.setCanChangeTaskDescription(HelpdeskPoolImpl.createMapCanChangeTaskValues());
					j.setCmApproveReal(false);
					j.setCanChangeTaskName(HelpdeskPoolImpl.createMapCanChangeTaskValues());
					j.setFormatPriorityDetail("number");
					j.setFormatPriorityOverview("number");
					j.setCreateHelpdeskTaskPerTaskpool(HelpdeskPoolImpl.createHelpdeskTaskPerTaskpoolRolesMap());

					j.setHelpdeskLangAllowedCz(false);
					j.setHelpdeskLangAllowedEn(false);
					j.setHelpdeskLangAllowedDe(false);
					j.setHelpdeskLangDefault("");

					j.setPop3ActiveAsInt(0);
					j.setPop3Host("");
					j.setPop3Login("");
					j.setPop3Password("");
					j.setPop3LastTimeException("");

					// The pool is null here, so loadPriorityProps applies its built-in defaults.
					loadPriorityProps(pool, j);
			}
		}

		return j;
	}

	public Jobpool getJobpool(int jobpool_id, int uid, AccessList al)
			throws SQLException {
		// Convenience form that always loads the job counts.
		return getJobpool(jobpool_id, true, uid, al);
	}

	/**
	 * Get short form of Jobpool object.
	 */
	public Jobpool getSmallJobpool(int jobpool_id) {
		// Loads the row and the helpdesk metadata, without job counts.
		return getSmallJobpool(jobpool_id, true);
	}

	/**
	 * Loads one jobpool row without job counts and, when loadMetaData is set, merges the helpdesk
	 * pool metatags or defaults as getJobpool does, without the POP3 fields. With loadMetaData
	 * set, j.getId() is called on the query result, so the id has to exist; with it off, a missing
	 * id returns null.
	 */
	public Jobpool getSmallJobpool(int jobpool_id, boolean loadMetaData){
		Jobpool j = null;

		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", jobpool_id);

		j = (Jobpool) getSqlMapClientTemplate().queryForObject("Jobpools.getJobpool",
				p);

		if(loadMetaData){
			HelpdeskPool pool = builder.getHelpdeskPoolByJpid(j.getId());
			if (pool != null) {
				String val = pool.getMetatag(77);
				j.setSmCanCancel((val != null) && (val.equals("1")));

				val = pool.getMetatag(6035);
				j.setCmCannotCancel((val != null) && (val.equals("1")));

				val = pool.getMetatag(6036);
				j.setCustCannotCancel((val != null) && (val.equals("1")));

				String val3 = pool.getMetatag(18);
				j.setHelpdeskActive((val3 != null) && (val3.equals("1")));

				String val4 = pool.getMetatag(79);
				j.setShowStatistics((val4 != null) && (val4.equals("1")));

				String val5 = pool.getMetatag(82);

				if (val5.equals("0")) {
					j.setShowStatJbm(0);
				}

				if (val5.equals("1")) {
					j.setShowStatJbm(1);
				}

				if (val5.equals("2")) {
					j.setShowStatJbm(2);
				}

				String val6 = pool.getMetatag(83);

				if (val6.equals("0")) {
					j.setShowStatDev(0);
				}

				if (val6.equals("1")) {
					j.setShowStatDev(1);
				}

				if (val6.equals("2")) {
					j.setShowStatDev(2);
				}

				String val7 = pool.getMetatag(84);
				j.setJbmSeeJbm((val7 == null) || (val7.equals("")) || (val7.equals("1")));

				String val8 = pool.getMetatag(85);
				j.setJbmSeeJbmng((val8 == null) || (val8.equals("")) || (val8.equals("1")));

				String val9 = pool.getMetatag(86);
				j.setJbmSeePrjmng((val9 == null) || (val9.equals("")) || (val9.equals("1")));

				String val10 = pool.getMetatag(87);
				j.setJbmSeeDev((val10 == null) || (val10.equals("")) || (val10.equals("1")));

				String val11 = pool.getMetatag(88);
				j.setJbmngSeeJbm((val11 == null) || (val11.equals("")) || (val11.equals("1")));

				String val12 = pool.getMetatag(89);
				j.setJbmngSeeJbmng((val12 == null) || (val12.equals("")) || (val12.equals("1")));

				String val13 = pool.getMetatag(90);
				j.setJbmngSeePrjmng((val13 == null) || (val13.equals("")) || (val13.equals("1")));

				String val14 = pool.getMetatag(91);
				j.setJbmngSeeDev((val14 == null) || (val14.equals("")) || (val14.equals("1")));

				String val15 = pool.getMetatag(92);
				j.setPrjmngSeeJbm((val15 == null) || (val15.equals("")) || (val15.equals("1")));

				String val16 = pool.getMetatag(93);
				j.setPrjmngSeeJbmng((val16 == null) || (val16.equals("")) || (val16.equals("1")));

				String val17 = pool.getMetatag(94);
				j.setPrjmngSeePrjmng((val17 == null) || (val17.equals("")) || (val17.equals("1")));

				String val18 = pool.getMetatag(95);
				j.setPrjmngSeeDev((val18 == null) || (val18.equals("")) || (val18.equals("1")));

				String val19 = pool.getMetatag(96);
				j.setDevSeeJbm((val19 == null) || (val19.equals("")) || (val19.equals("1")));

				String val20 = pool.getMetatag(97);
				j.setDevSeeJbmng((val20 == null) || (val20.equals("")) || (val20.equals("1")));

				String val21 = pool.getMetatag(98);
				j.setDevSeePrjmng((val21 == null) || (val21.equals("")) || (val21.equals("1")));

				String val22 = pool.getMetatag(99);
				j.setDevSeeDev((val22 == null) || (val22.equals("")) || (val22.equals("1")));

				j.setCanHiddenComment(pool.getCanHiddenComment());
				j.setCanPlainComment(pool.getCanPlainComment());
				j.setDefaultComment(pool.getDefaultComment());

				j.setCanCreateAutotask(pool.getCanCreateAutotask());

				String val24 = pool.getMetatag(6015);
				j.setHdNotifSetting(((val24 != null) && (!val24.equals("")))?Integer.parseInt(val24):7);

				val24 = pool.getMetatag(6016);
				j.setFirstItemOfListTasks((val24 != null) && (!val24.equals(""))?val24:"comment");

				val24 = pool.getMetatag(6018);
				j.setNotifSubject((val24 != null) && (!val24.equals("")) ? val24 : "<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");

				val24 = pool.getMetatag(6020);
				j.setDeveloperCanAssignOwner((val24 != null) && (val24.equals("1")));

				j.setCanChangeTaskDescription(pool.getCanChangeTaskDescription());
				j.setCanChangeTaskName(pool.getCanChangeTaskName());

				j.setFormatPriorityDetail(pool.getFormatPriorityDetail());
				j.setFormatPriorityOverview(pool.getFormatPriorityOverview());

				j.setCreateHelpdeskTaskPerTaskpool(pool.isCreateHelpdeskTaskPerTaskpool());

				//Jazykova podpora helpdesku
				j.setHelpdeskLangAllowedCz(pool.getLangAllowedCz().equals("on"));
				j.setHelpdeskLangAllowedEn(pool.getLangAllowedEn().equals("on"));
				j.setHelpdeskLangAllowedDe(pool.getLangAllowedDe().equals("on"));
				j.setHelpdeskLangDefault(pool.getLangDefault());

				loadPriorityProps(pool, j);

				pool.close();
				}
				else {
				// Same defaults as the pool-less branch of getJobpool, except that the POP3 fields
				// are not touched.
				j.setShortLoop(true);
				j.setShowStatistics(true);
				j.setShowStatJbm(1);
				j.setShowStatDev(1);
				j.setJbmSeeJbm(true);
				j.setJbmSeeJbmng(true);
				j.setJbmSeePrjmng(true);
				j.setJbmSeeDev(true);
				j.setJbmngSeeJbm(true);
				j.setJbmngSeeJbmng(true);
				j.setJbmngSeePrjmng(true);
				j.setJbmngSeeDev(true);
				j.setPrjmngSeeJbm(true);
				j.setPrjmngSeeJbmng(true);
				j.setPrjmngSeePrjmng(true);
				j.setPrjmngSeeDev(true);
				j.setDevSeeJbm(true);
				j.setDevSeeJbmng(true);
				j.setDevSeePrjmng(true);
				j.setDevSeeDev(true);
				j.setHdNotifSetting(7);
				j.setFirstItemOfListTasks("comment");
				j.setNotifSubject("<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");
				j.setDeveloperCanAssignOwner(false);
				j.setCanChangeTaskDescription(HelpdeskPoolImpl.createMapCanChangeTaskValues());
				j.setCmApproveReal(false);
				j.setCanChangeTaskName(HelpdeskPoolImpl.createMapCanChangeTaskValues());
				j.setFormatPriorityDetail("number");
				j.setFormatPriorityOverview("number");
				j.setCreateHelpdeskTaskPerTaskpool(HelpdeskPoolImpl.createHelpdeskTaskPerTaskpoolRolesMap());

				j.setHelpdeskLangAllowedCz(false);
				j.setHelpdeskLangAllowedEn(false);
				j.setHelpdeskLangAllowedDe(false);
				j.setHelpdeskLangDefault("");

				// The pool is null in this branch, so the built-in priority defaults are applied.
				loadPriorityProps(pool, j);
			}
		}

		return j;
	}

	/**
	 * Reads the database login, password, driver and connection string from TaskpoolProperties,
	 * opens one JDBC connection and closes it at once; any failure is only printed.
	 */
	public static void main(String[] args) {
		try {
			ResourceBundle rb = TaskpoolProperties.getResourceBundle();

			String dbuser = rb.getString("db.login");
			String dbpasswd = rb.getString("db.passwd");
			String dbdriver = rb.getString("db.driver");
			String dbstring = rb.getString("db.string");

			// Loading the driver class lets DriverManager find it for the connection string.
			Class.forName(dbdriver).newInstance();
			Connection con = DriverManager.getConnection(dbstring, dbuser,
					dbpasswd);

			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills max priority, the Czech, English and German priority labels and three string flags on
	 * j. Without a pool it uses max priority 5, labels made of the localized not_specified text
	 * followed by "1" to "5", and all three flags as "true" with smApproveReal on. With a pool,
	 * metatags 101 to 104, 5001, 5002 and 115 supply the values, each with its own fallback.
	 */
	private void loadPriorityProps(HelpdeskPool pool, Jobpool j){

		// The three bundles are requested on every call; each language's not_specified text comes
		// from its own locale.
		ResourceBundle rb_cz = ResourceBundle.getBundle(
				"cz.zenvovan.jobpool.ApplicationResources", new Locale(
				"cs", "CZ"));
		ResourceBundle rb_en = ResourceBundle.getBundle(
				"cz.zenvovan.jobpool.ApplicationResources", new Locale(
				"en", "GB"));
		ResourceBundle rb_ge = ResourceBundle.getBundle(
				"cz.zenvovan.jobpool.ApplicationResources", new Locale(
				"de", "DE"));

		if(pool == null){
			 j.setMaxPriority(5);

			 List<String> czechLabels = new ArrayList<String>();
			 czechLabels.add(rb_cz.getString("job.priority.not_specified"));
			 czechLabels.add("1");
			 czechLabels.add("2");
			 czechLabels.add("3");
			 czechLabels.add("4");
			 czechLabels.add("5");
			 List<String> englishLabels = new ArrayList<String>();
			 englishLabels.add(rb_en.getString("job.priority.not_specified"));
			 englishLabels.add("1");
			 englishLabels.add("2");
			 englishLabels.add("3");
			 englishLabels.add("4");
			 englishLabels.add("5");
			 List<String> germanLabels = new ArrayList<String>();
			 germanLabels.add(rb_ge.getString("job.priority.not_specified"));
			 germanLabels.add("1");
			 germanLabels.add("2");
			 germanLabels.add("3");
			 germanLabels.add("4");
			 germanLabels.add("5");
			 j.setCzechPriorityLabels(czechLabels);
			 j.setEnglishPriorityLabels(englishLabels);
			 j.setGermanPriorityLabels(germanLabels);
			 j.setSmApproveReal(true);
			 j.setImpConfirmAss("true");
			 j.setCusConfirmCon("true");
			 j.setCanRealChangeNotif("true");
		}
		else{
			 try{
				 String s = pool.getMetatag(101);

				 // E.g. "10" gives 10; null or "" gives 5; non-numeric text throws in parseInt, is
				 // caught below, and also gives 5.
				 if ((s != null) && (s.length() > 0)) {
					int maxPriority = Integer.parseInt(s);
					j.setMaxPriority(maxPriority);

				 } else {
					j.setMaxPriority(5);
				 }
			 }catch(Exception e){
				 j.setMaxPriority(5);
			 }

			 List<String> czechPriorityList = pool.getMetatagAsList(102);
			 // A stored list is used only with exactly six entries, the not_specified label plus
			 // one per level 1 to 5; any other size, e.g. 4, is replaced by the default six.
			 if(czechPriorityList.size() != 6){
				 	czechPriorityList = new ArrayList<String>();
					czechPriorityList.add(rb_cz.getString("job.priority.not_specified"));
					czechPriorityList.add("1");
					czechPriorityList.add("2");
					czechPriorityList.add("3");
					czechPriorityList.add("4");
					czechPriorityList.add("5");
			 }
			 j.setCzechPriorityLabels(czechPriorityList);

			 List<String> englishPriorityLabels = pool.getMetatagAsList(103);
			 if(englishPriorityLabels.size() != 6){
				 englishPriorityLabels = new ArrayList<String>();
				 englishPriorityLabels.add(rb_en.getString("job.priority.not_specified"));
				 englishPriorityLabels.add("1");
				 englishPriorityLabels.add("2");
				 englishPriorityLabels.add("3");
				 englishPriorityLabels.add("4");
				 englishPriorityLabels.add("5");
			 }
			 j.setEnglishPriorityLabels(englishPriorityLabels);

			 List<String> germanPriorityLabels = pool.getMetatagAsList(104);
			 if(germanPriorityLabels.size() != 6){
				 germanPriorityLabels = new ArrayList<String>();
				 germanPriorityLabels.add(rb_ge.getString("job.priority.not_specified"));
				 germanPriorityLabels.add("1");
				 germanPriorityLabels.add("2");
				 germanPriorityLabels.add("3");
				 germanPriorityLabels.add("4");
				 germanPriorityLabels.add("5");
			 }
			 j.setGermanPriorityLabels(germanPriorityLabels);

			 String val = pool.getMetatag(5001);
			 // An empty metatag becomes "false"; any non-empty text is kept exactly as stored.
			 if(val.length() > 0)
					j.setImpConfirmAss(val);
			 else
					j.setImpConfirmAss("false");

			 val = pool.getMetatag(5002);
			 if(val.length() > 0)
				 	j.setCusConfirmCon(val);
			 else
				 	j.setCusConfirmCon("false");

			 String canRealChangeNotif = pool.getMetatag(115);
			 // The result is "false" only when the metatag is non-empty and not exactly "true";
			 // null, "" and "true" all give "true".
			 if(((canRealChangeNotif != null) && (!canRealChangeNotif.equals(""))) && (!canRealChangeNotif.equals("true")))
				 	j.setCanRealChangeNotif("false");
			 else
				 	j.setCanRealChangeNotif("true");
		}
	}

	/**
	 * Writes the values loadPriorityProps reads back; String.valueOf turns a null flag into the
	 * text "null", which the loader then keeps as non-empty text.
	 */
	private void savePriorityProps(HelpdeskPool pool, Jobpool j){
		pool.setMetatagAsInt(101, j.getMaxPriority());
		pool.setMetatagAsList(102, j.getCzechPriorityLabels());
		pool.setMetatagAsList(103, j.getEnglishPriorityLabels());
		pool.setMetatagAsList(104, j.getGermanPriorityLabels());
		pool.setMetatag(115, String.valueOf(j.getCanRealChangeNotif()));
		pool.setMetatag(5001, String.valueOf(j.getImpConfirmAss()));
		pool.setMetatag(5002, String.valueOf(j.getCusConfirmCon()));
	}

	/**
	 * Get ids of active taskpools for certain userId and customer
	 */
	public Set getIdsForUser(int userId, int custId){
		// Ids of the user's active jobpools for one customer, collected in a set so duplicate rows
		// collapse; the set type is raw and holds what the statement returns.
		Set poolIdSet = new HashSet();

		Map<String, Object> p = new HashMap<String, Object>();
		p.put("statusId", 1);
		p.put("userId", userId);
		p.put("customerId", custId);

		poolIdSet.addAll(getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolId"
				,p));

		return  poolIdSet;
	}

	/**
	 * Maps each jobpool id in poolIdSet to a Jobpool carrying the caller's role from accessList
	 * and settings from its linked helpdesk pool. Priority labels are chosen by langId and stored
	 * in the Czech label slot whatever the language. An empty set returns an empty map at once; an
	 * exception during loading is logged and the pools added so far are returned.
	 */
	public Map getAllPoolsWithId(Set poolIdSet, AccessList accessList, int langId, ResourceBundle res) {
		Map poolsMap = new HashMap();

		if (poolIdSet.size() == 0) {
				return poolsMap;
		}

		// Builds the inId text in the set's iteration order with ", " between ids, e.g. {3, 7}
		// gives "3, 7".
		StringBuffer poolIdSetInStringBuffer = new StringBuffer();

		for (Iterator iterator = poolIdSet.iterator(); iterator.hasNext();) {
				Integer id = (Integer) iterator.next();
				poolIdSetInStringBuffer.append(id.toString());

				if (iterator.hasNext()) {
					poolIdSetInStringBuffer.append(", ");
				}
		}

		Map<Integer, Object> conds = new HashMap<Integer, Object>();
		// Selects every mapping whose jobpool id (metatag 48) is in the set.
		conds.put(48, poolIdSet);

		Collection mappings = builder.getHelpdeskMappingCollection(conds);
		Map poolMapping = new HashMap();

		for (Iterator iterator = mappings.iterator(); iterator.hasNext();) {
				int id = (Integer) iterator.next();

				HelpdeskMapping mapping = builder.getHelpdeskMapping(id);
				int jpid = mapping
						.getMetatagAsInt(48);
				int cid = mapping.getMetatagAsInt(49);
				// Maps jobpool id to pool component id; unlike list, the mapping is read without
				// an isInitialized check, and a later mapping for the same jobpool wins.
				poolMapping.put(jpid, cid);

				mapping.close();
		}

		try {

			Map<String, Object> p = new HashMap<String, Object>();
			p.put("inId", poolIdSetInStringBuffer);

			List pools = getSqlMapClientTemplate().queryForList("Jobpools.getJobpool", p);

			for (Iterator i = pools.iterator(); i.hasNext();) {
					Jobpool pool = (Jobpool) i.next();

					// The role is set on every jobpool, whether or not a pool is linked.
					pool.setRole(accessList.getJobpoolRight(pool.getId()));

					Integer cid = (Integer) poolMapping.get(pool.getId());

					// A mapped jobpool whose pool is missing or uninitialized keeps its query
					// values, because the default branch below runs only when there is no mapping
					// at all.
					if (cid != null) {
						HelpdeskPool poolKDB = builder.getHelpdeskPool(cid);
	
						if ((poolKDB != null) && (poolKDB.isInitialized())) {
	
							// These flags are true only on exact "1", and the two confirmation
							// values are copied as raw text with no "false" fallback.
							pool.setSmCanCancel(poolKDB.getMetatag(77)
								.equals("1"));
							pool.setCmCannotCancel(poolKDB.getMetatag(6035)
								.equals("1"));
							pool.setCustCannotCancel(poolKDB.getMetatag(6036)
								.equals("1"));
							pool.setHelpdeskActive(poolKDB.getMetatag(18)
								.equals("1"));
							pool.setShowStatistics(poolKDB.getMetatag(79)
								.equals("1"));
	
							pool.setCusConfirmCon(poolKDB.getMetatag(5002));
	
							pool.setImpConfirmAss(poolKDB
									.getMetatag(5001));
	
							pool.setCreateHelpdeskTaskPerTaskpool(poolKDB
									.isCreateHelpdeskTaskPerTaskpool());
	
							String maxPriorityText = poolKDB.getMetatag(101);
	
							// Same max priority rule as loadPriorityProps, but without its catch,
							// so non-numeric text propagates to the outer handler.
							if ((maxPriorityText != null) && (maxPriorityText.length() > 0)) {
								int maxPriority = Integer.parseInt(maxPriorityText);
								pool.setMaxPriority(maxPriority);
							} else {
								pool.setMaxPriority(5);
							}
	
							List<String> priorityLabel = null;
	
							// Values 1, 2 and 3 pick metatag lists 103, 102 and 104, which
							// loadPriorityProps reads as the English, Czech and German labels.
							switch (langId) {
							case 1:
								priorityLabel = poolKDB.getMetatagAsList(103);
								break;
							case 2:
								priorityLabel = poolKDB.getMetatagAsList(102);
								break;
							case 3:
								priorityLabel = poolKDB.getMetatagAsList(104);
								break;
							}
	
							// Six entries are required, as in loadPriorityProps; otherwise the
							// default labels use the caller's bundle res.
							if(priorityLabel.size() != 6){
								priorityLabel = new ArrayList<String>();
								priorityLabel.add(res.getString("job.priority.not_specified"));
								priorityLabel.add("1");
								priorityLabel.add("2");
								priorityLabel.add("3");
								priorityLabel.add("4");
								priorityLabel.add("5");
							}
	
							pool.setCzechPriorityLabels(priorityLabel);
	
							pool.setCanHiddenComment(poolKDB.getCanHiddenComment());
							pool.setCanPlainComment(poolKDB.getCanPlainComment());
							pool.setDefaultComment(poolKDB.getDefaultComment());
	
							pool.setCanCreateAutotask(poolKDB.getCanCreateAutotask());
	
							ArrayList<String> defaultRightList = new ArrayList<String>();
							for (int j = 0; j < 11; j++) {
								defaultRightList.add("false");
							}
	
							defaultRightList.set(0, "true");
							defaultRightList.set(10, "true");
	
							// Unlike getJobpool, flags 84 to 99 here are true only on exact "1",
							// so an empty metatag reads as not visible.
							pool.setJbmSeeJbm(poolKDB.getMetatag(84).equals("1"));
							pool.setJbmSeeJbmng(poolKDB.getMetatag(85).equals("1"));
							pool.setJbmSeePrjmng(poolKDB.getMetatag(86).equals("1"));
							pool.setJbmSeeDev(poolKDB.getMetatag(87).equals("1"));
							pool.setJbmngSeeJbm(poolKDB.getMetatag(88).equals("1"));
							pool.setJbmngSeeJbmng(poolKDB.getMetatag(89).equals("1"));
							pool.setJbmngSeePrjmng(poolKDB.getMetatag(90).equals("1"));
							pool.setJbmngSeeDev(poolKDB.getMetatag(91).equals("1"));
							pool.setPrjmngSeeJbm(poolKDB.getMetatag(92).equals("1"));
							pool.setPrjmngSeeJbmng(poolKDB.getMetatag(93).equals("1"));
							pool.setPrjmngSeePrjmng(poolKDB.getMetatag(94).equals("1"));
							pool.setPrjmngSeeDev(poolKDB.getMetatag(95).equals("1"));
							pool.setDevSeeJbm(poolKDB.getMetatag(96).equals("1"));
							pool.setDevSeeJbmng(poolKDB.getMetatag(97).equals("1"));
							pool.setDevSeePrjmng(poolKDB.getMetatag(98).equals("1"));
							pool.setDevSeeDev(poolKDB.getMetatag(99).equals("1"));

							// Same fallbacks as elsewhere: "comment" for 6016, 7 for 6015 and the
							// fixed subject template for 6018.
							String val24 = poolKDB.getMetatag(6016);
							pool.setFirstItemOfListTasks((val24 != null) && (!val24.equals(""))?val24:"comment");

							val24 = poolKDB.getMetatag(6015);
							pool.setHdNotifSetting(((val24 != null) && (!val24.equals("")))?Integer.parseInt(val24):7);

							val24 = poolKDB.getMetatag(6018);
							pool.setNotifSubject((val24 != null) && (!val24.equals("")) ? val24 : "<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");

							pool.setDeveloperCanAssignOwner(poolKDB.getMetatag(6020).equals("1"));

							pool.setCanChangeTaskDescription(poolKDB.getCanChangeTaskDescription());
							pool.setCanChangeTaskName(poolKDB.getCanChangeTaskName());
							pool.setFormatPriorityDetail(poolKDB.getFormatPriorityDetail());
							pool.setFormatPriorityOverview(poolKDB.getFormatPriorityOverview());

							pool.setHelpdeskLangAllowedCz(poolKDB.getLangAllowedCz().equals("on"));
							pool.setHelpdeskLangAllowedEn(poolKDB.getLangAllowedEn().equals("on"));
							pool.setHelpdeskLangAllowedDe(poolKDB.getLangAllowedDe().equals("on"));
							pool.setHelpdeskLangDefault(poolKDB.getLangDefault());

							poolKDB.close();
						} 
					
					}
					else{
						// No mapping at all: cancel flags off, helpdesk inactive, statistics
						// shown, confirmations "false", and the default priority labels from res.
						pool.setSmCanCancel(false);
						pool.setCmCannotCancel(false);
						pool.setCustCannotCancel(false);
						pool.setShortLoop(true);
						pool.setHelpdeskActive(false);
						pool.setShowStatistics(true);
						pool.setCusConfirmCon("false");
						pool.setSmApproveReal(false);
						pool.setImpConfirmAss("false");

						ArrayList<String> defaultRightList = new ArrayList<String>();
						for (int j = 0; j < 11; j++) {
							defaultRightList.add("false");
						}
						defaultRightList.set(0, "true");
						defaultRightList.set(10, "true");
	
						List<String> priorityLabel = new ArrayList<String>();
						priorityLabel.add(res.getString("job.priority.not_specified"));
						priorityLabel.add("1");
						priorityLabel.add("2");
						priorityLabel.add("3");
						priorityLabel.add("4");
						priorityLabel.add("5");
	
						pool.setCzechPriorityLabels(priorityLabel);

						pool.setFirstItemOfListTasks("comment");
						pool.setHdNotifSetting(7);
						pool.setNotifSubject("<#ACTION> - <#JOBPOOL_NAME>/#<#JOB_SEQ_ID> <#JOB_NAME> /<#PRIORITY>/<#URGENT>");
						pool.setDeveloperCanAssignOwner(false);
						pool.setCanChangeTaskDescription(HelpdeskPoolImpl.createMapCanChangeTaskValues());
						pool.setCmApproveReal(false);
						pool.setCanChangeTaskName(HelpdeskPoolImpl.createMapCanChangeTaskValues());
						pool.setFormatPriorityDetail("number");
						pool.setFormatPriorityOverview("number");

						pool.setHelpdeskLangAllowedCz(false);
						pool.setHelpdeskLangAllowedEn(false);
						pool.setHelpdeskLangAllowedDe(false);
						pool.setHelpdeskLangDefault("");
					}	

					// Every jobpool the query returned is added under its id, whichever branch
					// ran.
					poolsMap.put(pool.getId(), pool);
			}
		} 
		catch (Exception e) {
			// Logging and swallowing means a failure part-way through returns only the pools
			// already put into the map.
			log.error("Error in pool loading", e);	
		}

		return poolsMap;
	}

	public Map<Integer,Boolean> loadPrioritySettings(int id, int role) {
		// Each of the three wrappers only chooses the table for the shared right methods.
		return loadRightSettings(id, role, TABLE_PRIORITY_RIGHT);
	}

	public Map<Integer, Boolean> loadPriceSettings(int id, int role) {
		return loadRightSettings(id, role, TABLE_PRICE_RIGHT);
	}

	public Map<Integer, Boolean> loadDeadlineSettings(int id, int role) {
		return loadRightSettings(id, role, TABLE_DEADLINE_RIGHT);
	}

	public Map<Integer, Boolean> loadRightSettings(int id, int role, String table) {
		// The raw map lets mixed value types be bound as statement parameters.
		Map p = new HashMap();
		p.put("jobpoolId", id);
		p.put("roleId", role);
		p.put("table", table);
		// The result maps each row's stateId column to its value column; an empty map means no
		// rights are stored for that jobpool and role.
		return getSqlMapClientTemplate().queryForMap("Jobpools.loadRight", p, "stateId", "value");
	}

	public void savePrioritySettings(int id, int role, Map<Integer, Boolean> right) {
		// Each of the three save wrappers passes its table to saveRightSettings.
		saveRightSettings(id, role, right, TABLE_PRIORITY_RIGHT);
	}

	public void savePriceSettings(int id, int role, Map<Integer, Boolean> right) {
		saveRightSettings(id, role, right, TABLE_PRICE_RIGHT);
	}

	public void saveDeadlineSettings(int id, int role, Map<Integer, Boolean> right) {
		saveRightSettings(id, role, right, TABLE_DEADLINE_RIGHT);
	}

	public void saveRightSettings(int id, int role, Map<Integer, Boolean> right, String table) {
		// Replaces the stored rights: it deletes every row for the jobpool and role in the table,
		// then inserts one row per map entry, so an empty map leaves no rows.
		Map p = new HashMap();
		p.put("jobpoolId", id);
		p.put("roleId", role);
		p.put("table", table);
		// Deleting first keeps a state from ending up with two rows after repeated saves.
		deleteRightSettings(id, role, table);
		for (Integer stateId : right.keySet()) {
			// The parameter map is reused, and stateId and value are overwritten on each iteration
			// before the insert.
			p.put("stateId", stateId);
			p.put("value", right.get(stateId));
			getSqlMapClientTemplate().insert("Jobpools.saveRight", p);
		}
	}

	public void deleteRightSettings(Integer poolId, Integer role, String table) {
		// Boxed parameters let deleteAll pass a null role here.
		Map p = new HashMap();
		p.put("jobpoolId", poolId);
		p.put("roleId", role);
		p.put("table", table);
		getSqlMapClientTemplate().delete("Jobpools.deleteRight", p);
	}

	/**
	 * Removes each jobpool of the customer with its dependent data in a fixed order: access lists,
	 * dynamic field usage, helpdesk filters, the three right tables, jobs, POP3 mappings and
	 * jobpool users, and finally the row itself; it returns how many jobpools were found. The list
	 * call uses lang 1 without metadata and consumes any pending status filter, so a filter set
	 * beforehand limits what is deleted, and a customerId of 0 or below lists without a customer
	 * condition.
	 */
	@Override
	public Integer deleteAll(Integer customerId) {
		List<Jobpool> pools = list(customerId.intValue(), 1, false, false);
		for(Jobpool pool : pools) {
			TaskpoolLowLevelDomain.getInstance().getAccessLists().delete(pool.getId());
			TaskpoolLowLevelDomain.getInstance().getDynamicFields().removeUsedDynamicField(pool.getId(),null);
			builder.deleteHelpdeskFilterByJobpoolId(pool.getId());
			deleteRightSettings(pool.getId(), null, TABLE_DEADLINE_RIGHT);
			deleteRightSettings(pool.getId(), null, TABLE_PRICE_RIGHT);
			deleteRightSettings(pool.getId(), null, TABLE_PRIORITY_RIGHT);
			TaskpoolLowLevelDomain.getInstance().getJobs().deleteAll(pool.getId());
			TaskpoolLowLevelDomain.getInstance().getPop3mappings().deleteForPool(pool.getId());
			TaskpoolLowLevelDomain.getInstance().getJobpoolUsers().deleteAll(pool.getId());
			getSqlMapClientTemplate().delete("Jobpools.deleteJobpool", pool.getId());
		}
		return pools.size();
	}

	public ComponentBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(ComponentBuilder builder) {
		// Has to be called before any helpdesk path, since builder starts as null.
		this.builder = builder;
	}

	/**
	 * Same autotask list with a blank entry of value "0" appended as the last element.
	 */
	public List<LabelValueBean> listForAutotaskWithEmpty(final int userId, final AccessList acl) {
		List<LabelValueBean> list = listForAutotask(userId, acl);
		list.add(new LabelValueBean("", "0"));
		return list;
	}

	/**
	 * Returns (name, id) pairs for the user's active jobpools whose helpdesk pool allows autotasks
	 * for the user's role; jobpools without a pool are left out. Role 8 also needs the jobpool's
	 * devCanCreate flag, matching listForJob.
	 */
	public List<LabelValueBean> listForAutotask(final int userId, final AccessList acl) {
		final List<LabelValueBean> al = new ArrayList<LabelValueBean>();

		Map<String, Object> p = new HashMap<String, Object>();
		p.put("userId", userId);
		p.put("statusId", 1);

		List jps = getSqlMapClientTemplate().queryForList("Jobpools.getJobpoolForUser", p);

		for (final Object jp : jps) {
			Jobpool j = (Jobpool) jp;

			int role = acl.getJobpoolRight(j.getId());
			HelpdeskPool pool = builder.getHelpdeskPoolByJpid(j.getId());
			// The pool's per-role autotask map is read with the role from acl.
			if(pool != null && pool.getCanCreateAutotask().get(role)) {
				if (role == 8) {
					if (j.isDevCanCreate()) {
						al.add(new LabelValueBean(j.getName(), Integer.toString(j.getId())));
					}
				} else {
					al.add(new LabelValueBean(j.getName(), Integer.toString(j.getId())));
				}
			}
		}

		return al;
	}
}
