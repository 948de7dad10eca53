package cz.zenvovan.jobpool.beans;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.servlet.Filter;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * All values that are able to see in MVC tasks list
 */
public class ListTasksBean 
{
	// logged user
	private User logged;
	// transformed SQL WHERE condition
	private String where;
	// transformed SQL ORDER BY conditoion
	private String order;
	// selected page from pager
	private Integer currPage;
	// count of tasks on one page
	private Integer taskPerPage;
	// selected tasks after filtering all tasks
	private List<Job> jobs;
	// Id's pool what are used on page
	private List<Integer> poolsId;
	// Count of all tasks so will be getListTasks without limits
	private Integer countAllTasks;
	// Archiv or Not or All class
	private Integer useArchive = 0;
	// Id of orderd dynamic field (else null)
	private Integer orderByDynamicFieldId;
	// list of all dynamic fields witch you use in filter
	private List<Integer> dynamicFieldIds = new ArrayList<Integer>();
	// Id of concrete task witch you use in filter
	private Integer taskId;
	// hole filter of user (controller)
	private Filter filter;

	// default order by constant
	private static final String DEFAULT_ORDER = "sideTask ASC, priorityVisibled ASC, handover ASC, deadlineVisibled ASC, jobseqid ASC";
	// default order by constant, Filter = Archiv
	private static final String ARCHIVE_ORDER = "archived DESC";
	
	// for transforming properties from ListTask to querr
	protected static Map<String, String> replaceString;
	// for transforming condition from ListTask to query
	protected static Map<String, String> replaceStringCondition;
	// for transforming objects (Task, Pool)
	protected static Map<String, String> replaceStringObject;
	// for ordering properties which can be null (nulls last)
	protected static Map<String, String> nullableProperty;

	// All task constant what will be on page 
	private static final Integer ALL_TASKS = 0;
	// Just not archive tasks on page constant
	private static final Integer JUST_NOT_ARCHIVE_TASKS = 1;
	// Just archive tasks on page constant
	private static final Integer JUST_ARCHIVE_TASKS = 2;
	
	/**
	 * Init all constants (associative array)
	 */
	private static void init() {
		// The maps are static and shared by every instance. The first construction fills them, and
		// later constructions return here.
		if (replaceString != null) {return;}		
		replaceString = new HashMap<String, String>();
		replaceStringCondition = new HashMap<String, String>();
		replaceStringObject = new HashMap<String, String>();
		nullableProperty = new HashMap<String, String>();
		// Base
		replaceString.put("id","id");
		replaceString.put("sequenceid","jobseqid");
		replaceString.put("name","name");
		replaceString.put("poolid","jobpoolid");
		replaceString.put("stateid","stateid");
		replaceString.put("createdby","createdby");
		replaceString.put("createddate", "createddate");
		replaceString.put("takenby", "takenby");
		replaceString.put("takendate", "takendate");
		replaceString.put("approvedtime", "approved");
		replaceString.put("confirmedtime", "confirmed");
		replaceString.put("finishedtime", "finished");
		replaceString.put("handover", "handover");
		replaceString.put("tohandover", "toHandover");
		replaceString.put("currency", "currency");
		replaceString.put("lastcommentdate", "lastcommentdate");		
		
		// Extend
		replaceString.put("createdbyext", "createdBy");
		replaceString.put("takenbyext", "takenBy");
		replaceString.put("sidetask", "sideTask");	

		// visibled 
		replaceString.put("price", "priceInvVisibled");
		replaceString.put("price2", "priceCondVisibled");
		replaceString.put("priority", "priorityVisibled");
		replaceString.put("deadline", "deadlineVisibled");
		replaceString.put("currency", "currencyVisibled");
		replaceString.put("todeadline", "toDeadline");
		replaceString.put("category", "category");
		
		// These are SQL expressions used in conditions. "dbo." is prepended only on MS SQL.
		// #logged.id# stays in the string as written here.
		replaceStringCondition.put("sidetask", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_sideTask(j.stateId, jp.invoiceLoop, jp.shortLoop, jp.poolType, a.roleId, jp.cmApproveReal, jp.smApproveReal, jp.canbetaken, j.createdBy, j.takenBy,"
				+ addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_toDeadline("
				+ addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_isVisibled"+ addDatabaseAbnormalString("Date", false, true, false)+ "(j.deadline,dead.value,''),handover),#logged.id#)");
		replaceStringCondition.put("price", addDatabaseAbnormalString("dbo.", false, true, false)
				+ "sp_isVisibled(j.price,price.value,'')");
		replaceStringCondition.put("price2", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_isVisibled(j.price2,price.value,'')");
		replaceStringCondition.put("priority", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_isVisibled(j.priority,prio.value,'6')");
		// The "Date" suffix is added only on MS SQL, so MS SQL calls sp_isVisibledDate and other
		// databases call sp_isVisibled.
		replaceStringCondition.put("deadline", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_isVisibled"+ addDatabaseAbnormalString("Date", false, true, false) +"(j.deadline,dead.value,'')");
		replaceStringCondition.put("currency", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_isVisibled(j.currency,price.value,'')");
		replaceStringCondition.put("todeadline", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_toDeadline("+ addDatabaseAbnormalString("dbo.", false, true, false)
				+ "sp_isVisibled"+ addDatabaseAbnormalString("Date", false, true, false)+ "(j.deadline,dead.value,''),handover)");
		replaceStringCondition.put("createdbyext", "createdBy.");
		replaceStringCondition.put("takenbyext", "takenBy.");
		// These map object names to the SQL table aliases j. and jp.
		replaceStringObject.put("task", "j.");
		replaceStringObject.put("pool", "jp.");
		// Keyed by column name, which translateOrder lowercases before lookup. The value is
		// written in front of the column, so "takendate DESC" becomes "…sp_nullLast(takendate)
		// ASC,takendate DESC" and rows with null sort last in either direction.
		nullableProperty.put("takendate", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(takendate) ASC,");
		nullableProperty.put("approved", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(approved) ASC,");
		nullableProperty.put("confirmed", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(confirmed) ASC,");
		nullableProperty.put("finished", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(finished) ASC,");
		nullableProperty.put("handover", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(handover) ASC,");
		nullableProperty.put("takenBylastname", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(takenBylastname) ASC,");
		nullableProperty.put("takenBylastname", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(takenByfirstname) ASC,");
		nullableProperty.put("takenByusername", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(takenByusername) ASC,");
		nullableProperty.put("takenByfullname", addDatabaseAbnormalString("dbo.", false, true, false)+ "sp_nullLast(takenByfullname) ASC,");
		
	} // init()

	/**
	 * 
	 * @param abnormalString
	 * @return abnormalString if the used database is one of the flagged ones, else empty string
	 */
	private static String addDatabaseAbnormalString(String abnormalString, boolean mysql, boolean mssql, boolean oracle) {
		// Checks run in the order MySQL, MS SQL, Oracle, and the first database that is in use and
		// flagged returns the string. With no match the result is "". The data source must be
		// ready before the first ListTasksBean is built.
		if (TaskpoolLowLevelDomain.getInstance().getBasicDataSourceMy().isUsedMySql() && mysql) {
			return abnormalString;
		} else {
			if (TaskpoolLowLevelDomain.getInstance().getBasicDataSourceMy().isUsedMsSql() && mssql) {
				return abnormalString;
			} else {
				if (TaskpoolLowLevelDomain.getInstance().getBasicDataSourceMy().isUsedOracle() && oracle) {
					return abnormalString;
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Constructor from base parameters
	 * 
	 * @param logged
	 * @param currPage
	 * @param taskPerPage
	 */
	private ListTasksBean(User logged, Integer currPage, Integer taskPerPage) {
		// The static maps must exist before any order or condition is translated.
		init();
		this.logged = logged;
		this.currPage = currPage;
		this.taskPerPage = taskPerPage;
	}

	/**
	 * 
	 * @return logged
	 */
	public User getLogged() {
		return logged;
	}

	/**
	 * 
	 * @param logged
	 */
	public void setLogged(User logged) {
		this.logged = logged;
	}

	/**
	 * 
	 * @return filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * 
	 * @param filter
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * 
	 * @return dynamicFieldIds
	 */
	public List<Integer> getDynamicFieldIds() {
		return dynamicFieldIds;
	}

	/**
	 * 
	 * @param dynamicFieldId
	 */
	public void addDynamicFieldId(Integer dynamicFieldId) {
		// Ids are kept without duplicates, in the order they were first added.
		if (!dynamicFieldIds.contains(dynamicFieldId)) {
			dynamicFieldIds.add(dynamicFieldId);
		}
	}

	/**
	 * 
	 * @return orderByDynamicFieldId
	 */
	public Integer getOrderByDynamicFieldId() {
		return orderByDynamicFieldId;
	}

	/**
	 * 
	 * @param orderByDynamicFieldId
	 */
	public void setOrderByDynamicFieldId(Integer orderByDynamicFieldId) {
		this.orderByDynamicFieldId = orderByDynamicFieldId;
		// The ordered field is also added to the list of used fields.
		this.addDynamicFieldId(orderByDynamicFieldId);
	}

	/**
	 * 
	 * @return where
	 */
	public String getWhere() {
		return where;
	}

	/**
	 * 
	 * @param where
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * 
	 * @return order
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * 
	 * @param order
	 */
	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * 
	 * @return jobs
	 */
	public List<Job> getJobs() {
		return jobs;
	}

	/**
	 * 
	 * @param jobs
	 */
	public void setJobs(List<Job> jobs) {
		this.jobs = jobs;
	}

	/**
	 * 
	 * @return current page
	 */
	public Integer getCurrPage() {
		// Integer division gives the last zero-based page, e.g. 45 tasks at 10 per page give 4, so
		// a currPage of 7 is clamped to 4. This getter changes currPage and needs countAllTasks
		// and taskPerPage set.
		Integer lastPage = countAllTasks / taskPerPage;
		if (lastPage < currPage) {
			currPage = lastPage;
		}
		return currPage;
	}

	/**
	 * 
	 * @param currPage
	 */
	public void setCurrPage(Integer currPage) {
		this.currPage = currPage;
	}

	/**
	 * 
	 * @return taskPerPage
	 */
	public Integer getTaskPerPage() {
		return taskPerPage;
	}

	/**
	 * 
	 * @param taskPerPage
	 */
	public void setTaskPerPage(Integer taskPerPage) {
		this.taskPerPage = taskPerPage;
	}

	/**
	 *  
	 * @return useArchive
	 */
	public Integer getUseArchive() {
		return this.useArchive;
	}

	/**
	 * 
	 * @param archive
	 */
	public void setUseArchiveSettings(boolean archive) {
		
		// An archive filter of "true" or "" splits by the archive flag; any other value shows all
		// tasks. Sorting type "0" or "-1" means no quick filter. filter must already be set, which
		// parseFilter does.
		boolean archiveOrNotArchive = (filter.getArchive().equalsIgnoreCase("true") || filter.getArchive().equalsIgnoreCase(""));
		boolean usedQuickFilter = (!filter.getSortingType().equalsIgnoreCase("0") && !filter.getSortingType().equalsIgnoreCase("-1"));
		useArchive = (archiveOrNotArchive ? (archive ? ListTasksBean.JUST_ARCHIVE_TASKS : ListTasksBean.JUST_NOT_ARCHIVE_TASKS) : ListTasksBean.ALL_TASKS);
		
		// The archive order replaces the parsed order only when no quick filter is used.
		if (useArchive.equals(ListTasksBean.JUST_ARCHIVE_TASKS) && !usedQuickFilter) {
			this.order = ARCHIVE_ORDER;
		}
	}

	/**
	 * 
	 * @return countAllTasks
	 */
	public Integer getCountAllTasks() {
		return countAllTasks;
	}

	/**
	 * 
	 * @param countAllTasks
	 */
	public void setCountAllTasks(Integer countAllTasks) {
		this.countAllTasks = countAllTasks;
	}

	/**
	 * static constructor with translation of filter
	 * 
	 * @param logged
	 * @param filter
	 * @param currPage
	 * @param taskPerPage
	 * @return ListTasksBean
	 */
	public static ListTasksBean parseFilter(User logged, Filter filter, Integer currPage, Integer taskPerPage) {
		ListTasksBean ltb = new ListTasksBean(logged, currPage, taskPerPage);

		// where and order are translated before the filter is stored. translateOrder may set
		// orderByDynamicFieldId on ltb and reads ltb's logged user.
		ltb.setWhere(transformCondition(filter.getCondition(), ltb));
		ltb.setOrder(transformOrder(filter.getSorting(), ltb));
		
		ltb.setFilter(filter);
		
		return ltb;
	}

	/**
	 * transform order by from MVC to SQL condition
	 * 
	 * @param order
	 * @return order
	 */
	private static String transformOrder(String order, ListTasksBean ltb) {
		String dbOrder = checkOrder(order, ltb);

		// Both a null order and a failed parse fall back to DEFAULT_ORDER.
		return dbOrder != null ? dbOrder : DEFAULT_ORDER;
	}

	private static String checkOrder(String order, ListTasksBean ltb) {
		String dbOrder = null;
		
		if (order != null) {
			try {
				dbOrder = translateOrder(order, ltb);
			} catch (Exception e) {
				// Any parse error, including one thrown by the dynamic field lookup, is logged and
				// turned into null.
				Logger.getLogger(ListTasksBean.class).error("Order: " + order + ", " + e);
	
				return null;
			}
		}
				
		return dbOrder;
	}
	
	/**
	 * Check order and return final sequence
	 * 
	 * @param order
	 * @return dbOrder
	 */
	public static String checkOrder(String order) {
		// The bean has no logged user, so an order on dynamic fields fails inside the try and
		// yields null.
		return checkOrder(order, new ListTasksBean(null, null, null));
	}

	/**
	 * Parse ORDER BY and translate.
	 * 
	 * @param order
	 * 
	 * @return order
	 */
	private static String translateOrder(String order, ListTasksBean ltb) throws Exception {
		// All spaces are removed, so the single space appended below is the only one that marks
		// the end of input.
		order = order.replaceAll(" ", "");

		if (order.equalsIgnoreCase("default")) {
			return DEFAULT_ORDER;
		}

		// The trailing space ends the last term, letting state 4 or 6 finish. Expected form:
		// obj1.prop<obj2.prop, where '<' means ASC and '>' means DESC. Terms are separated by '|'
		// or '&'. For example, "obj1.priority>obj2.priority" gives "priorityVisibled DESC".
		char[] chars = (order + " ").toCharArray();

		String lastProperty = "";
		String temp = "";
		String column = "";
		StringBuffer sb = new StringBuffer();

		// States: 0 start, 1 reading obj1, 2 obj1 property, 3 reading obj2, 4 obj2 property, 5
		// obj1 extended property, 6 obj2 extended property.
		int state = 0;
		for (char c : chars) {

			switch (state) {
			case 0:
				if (c == 'o' || c == 'O') {
					state = 1;
					temp += c;
				}
				else {
					throw new Exception("Parse order failed. Not found 'o'");
				}
				break;
			case 1: // obj1 check
				if ((c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z') || c == '1') {
					temp += c;
				}
				else if (c == '.') {
					if (temp.equalsIgnoreCase("obj1")) {
						state = 2;
						temp = "";
					}
					else {
						throw new Exception(
								"Parse order failed. Not found 'obj1'");
					}
				}
				else {
					throw new Exception(
							"Parse order failed. Not found part of 'obj1'");
				}
				break;
			case 2: // finding property of obj1
				if ((c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')) {
					temp += c;
				}
				else if (c == '.') {
					// "dynamicfields" has no column of its own; the field name follows in state 5.
					String r = temp.equalsIgnoreCase("dynamicfields") ? "" : replaceString
									.get(temp.toLowerCase());

					if (r != null) {
						column = r;
						state = 5;
						lastProperty = temp;
						temp = "";
					}
					else {
						throw new Exception("Parse order failed. Not found property of 'obj1.'");
					}
				}
				else if (c == '<' || c == '>') { // final property
					String r = replaceString.get(temp.toLowerCase());

					if (r != null) {
						String n = nullableProperty.get(r.toLowerCase());
						// A comma separates this column from earlier ones, and the nulls-last
						// prefix goes in front of the column.
						sb.append(!Utils.isEmpty(sb.toString()) ? "," : "").append(n == null ? "" : n).append(r);
						state = 3;
						lastProperty = temp;
						temp = "";
						sb.append(c == '<' ? " ASC" : " DESC");
					}
					else {
						throw new Exception("Parse order failed. Not found property of 'obj1.'");
					}
				}
				else {
					throw new Exception("Parse order failed. Not found part of property ('obj1.')");
				}
				break;
			case 3:
				if ((c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z') || c == '2') {
					temp += c;
				}
				else if (c == '.') {
					if (temp.equalsIgnoreCase("obj2")) {
						state = 4;
						temp = "";
					}
					else {
						throw new Exception(
								"Parse order failed. Not found 'obj2.'");
					}
				}
				else {
					throw new Exception(
							"Parse order failed. Not found part of 'obj2.'");
				}
				break;
			case 4: // finding property of obj2
				if ((c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')) {
					temp += c;
				}
				else if (c == '.') {
					// obj2 must repeat the obj1 property. lastProperty here is e.g.
					// "takenByextlastname", which is checked case-sensitively with startsWith now
					// and endsWith in state 6.
					if (lastProperty.startsWith(temp)) {
						state = 6;
						temp = "";
					}
					else {
						throw new Exception(
								"Parse order failed. Not found property of 'obj1.'");
					}
				}
				else if (c == ' ' || c == '|' || c == '&') { // success final property
					if (temp.equalsIgnoreCase(lastProperty)) {
						state = 0;
						// '|' or '&' adds ", " before the next term; the closing space adds
						// nothing.
						sb.append(c != ' ' ? ", " : "");
						temp = "";
					}
					else {
						throw new Exception("Parse order failed. Not found property of 'obj2'");
					}
				}
				else {
					throw new Exception("Parse order failed. Not found part of property ('obj2')");
				}
				break;
			case 5: // finding extended property of obj1
				if ((c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')) {
					temp += c;
				}
				else if (c == '<' || c == '>') { // final property
					String r = temp;
					// Only these four user name parts are accepted, or any name after
					// dynamicfields.
					if (r.equalsIgnoreCase("firstname")
							|| r.equalsIgnoreCase("lastname")
							|| r.equalsIgnoreCase("fullname")
							|| r.equalsIgnoreCase("username")
							|| lastProperty.equalsIgnoreCase("dynamicfields")) {
						
						sb.append(!Utils.isEmpty(sb.toString()) ? "," : "");
						
						r = column + r;
						
						if (lastProperty.equalsIgnoreCase("dynamicfields")) {
							// Needs a logged user with a customer id. The field is looked up by
							// its name as typed.
							HelpdeskDynamicField hdf = HelpdeskFactory.newInstance().getComponentBuilder().getHelpdeskDynamicFieldByName(temp, ltb.getLogged().getCustomerId());
							String dfType;
							
							// column of the dynamic field value by field type
							switch (hdf.getType()) {
							case 1: 
							case 2:
								// For example, component 7 of type 9 orders by "dfv7.valueDate".
								dfType = "dfv"+hdf.getComponentId()+".valueRadioSelect";
								break;
							case 9: 
							case 11:
								dfType = "dfv"+hdf.getComponentId()+".valueDate";								
								break;
							case 10: 
							case 12:
								dfType = "dfv"+hdf.getComponentId()+".valueNumber";
								break;								
							default:
								dfType = "dfv"+hdf.getComponentId()+".valueString";
								break;
							}							

							sb.append(dfType).append(c == '<' ? " ASC" : " DESC");
							// Records the field so its id also lands in dynamicFieldIds.
							ltb.setOrderByDynamicFieldId(hdf.getComponentId());
						}
						else {
							String n = nullableProperty.get(r.toLowerCase());
							sb.append(n == null ? "" : n).append(r).append(c == '<' ? " ASC" : " DESC");
						}
						
						state = 3;
						// lastProperty grows to e.g. "takenByextlastname" for the obj2 checks in
						// states 4 and 6.
						lastProperty += temp;
						temp = "";
					}
					else if (lastProperty.equalsIgnoreCase("dynamicfields")) {
						throw new Exception(
								"Parse order failed. Not found extended property of 'obj1.'");
					}
				}
				else {
					throw new Exception(
							"Parse order failed. Not found part of extended property ('obj1.')");
				}
				break;
			case 6: // finding extended property of obj2
				if ((c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')) {
					temp += c;
				}
				else if (c == ' ' || c == '|' || c == '&') { // success final property
					if (lastProperty.endsWith(temp)) {
						state = 0;
						sb.append(c != ' ' ? ", " : "");
						temp = "";
					}
					else {
						throw new Exception(
								"Parse order failed. Not found extended property of 'obj2'");
					}
				}
				else {
					throw new Exception(
							"Parse order failed. Not found part of extended property ('obj2.')");
				}
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * transform condition from MVC to SQL WHERE condition
	 * 
	 * @param condition
	 * @return where
	 */
	private static String transformCondition(String condition, ListTasksBean ltb) {
		return checkCondition(condition, ltb);
	}

	/**
	 * Check condition and return final sequence
	 * 
	 * @param condition
	 * @return dbWhere
	 */
	public static String checkCondition(String condition) {
		// The User is empty, so any customer-dependent lookup runs without a customer.
		return checkCondition(condition, new ListTasksBean(new User(), null, null));
	}

	/**
	 * Check condition and return final sequence
	 * 
	 * @param condition
	 * @return dbWhere
	 */
	public static String checkCondition(String condition, ListTasksBean ltb) {
		String dbWhere = null;

		if (condition != null) {
			try {
				// The condition is trimmed first. On any exception the error is logged and null is
				// returned, and execute then refuses to run.
				dbWhere = RecTransCondition.getInstance(condition.trim(), ltb).translate();
			} catch (Exception e) {
				Logger.getLogger(ListTasksBean.class).error(
						"Condition: " + condition, e);

				return null;
			}
		}

		return dbWhere;
	}

	/**
	 * Take set with fulltext search result
	 * 
	 * @param fulltextResultSet
	 */
	public void setFulltextResultSet(Set fulltextResultSet) {
		// A null set leaves where unchanged; otherwise the ids found by fulltext search further
		// restrict where.
		if (fulltextResultSet != null) {
			where += " AND j.id IN ("
					+ Utils.inWhere(Arrays.asList(fulltextResultSet.toArray()))	+ ")";
		}
	}

	/**
	 * 
	 * @return poolsId
	 */
	public List<Integer> getPoolsId() {
		return poolsId;
	}

	/**
	 * 
	 * @param poolsId
	 */
	public void setPoolsId(List<Integer> poolsId) {
		this.poolsId = poolsId;
	}	

	/**
	 * Load the tasks list
	 * 
	 * @throws Exception
	 */
	public void execute(boolean export) throws Exception {
		// A null where means the condition failed to translate or was never given.
		if (!(this.where != null)) {
			throw new Exception("Failed condition");
		}
		
		// Export loads up to 100000 tasks as one first page.
		if (export) {
			this.setCurrPage(0);
			this.setTaskPerPage(100000);
		}
		
		TaskpoolLowLevelDomain.getInstance().getJobs().getListTasks(this);
	}

	/**
	 * When getListTasks for detail of a task
	 * 
	 * @param taskId
	 */
	public void setTaskId(Integer taskId) {
		// Detail mode replaces the whole where, including any fulltext clause. It drops dynamic
		// field ordering and shows archived and active tasks. A null id leaves the bean unchanged.
		if (taskId != null) {
			this.where = "j.id = "+ taskId;
			this.orderByDynamicFieldId = null;
			this.dynamicFieldIds = new ArrayList<Integer>();
			this.useArchive = ALL_TASKS;
		}
		
		this.taskId = taskId;
	}

	/**
	 * 
	 * @return taskId
	 */
	public Integer getTaskId() {
		return this.taskId;
	}
	
	/**
	 * Set fulltext result, archive settings and detail task
	 * 
	 * @param fulltextResult
	 * @param archive
	 * @param idDetailTask
	 */
	public void setAttributes(Set fulltextResult, boolean archive, Integer idDetailTask) {
		// setTaskId must run last so that detail mode overrides the where and the archive setting
		// made by the two calls before it.
		setFulltextResultSet(fulltextResult);		
		setUseArchiveSettings(archive);
		setTaskId(idDetailTask);
	}
	
	
} // ListTasksBean
