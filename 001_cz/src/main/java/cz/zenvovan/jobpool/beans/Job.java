/*
 * Holds one job's data, converts dates between a display form and a database form, and syncs the
 * job's dynamic field values with the DynamicFields store. The date setters without a Db suffix
 * take display strings and convert them through Utils.Date2SQL, while the ...Db variants store the
 * raw database string. setId fills dynamicFieldValues from the store through loadValuesDynField.
 * saveValuesDynField compares those values with the stored ones and writes each change through
 * addHistoryState, which returns a HistoryState record for it. completeUserBeans replaces
 * placeholder User objects with full ones loaded from Users.
 */
package cz.zenvovan.jobpool.beans;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.jobpool.logic.DynamicFields;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Bean representing a job.
 * 
 * All dates must be in format "dd.MM.yyyy". Only setCreatedDate and
 * setTakenDate supports hours and minutes (format "dd.MM.yyyy HH:mm)
 * 
 */
public class Job implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CREATED = 0;
	
	public static final int JUST_CREATED = 1;
	
	public static final int NEW = 2;
	
	public static final int WAIT_FOR_ASSIGN = 3;
	
	public static final int CREATEDFOR = 4;
	
	public static final int TAKEN = 10;
	
	public static final int RETURNED = 13;	
	
	public static final int ASSIGNED = 16;
	
	public static final int FINISHED = 20;
	
	public static final int APPROVEDRETURNED = 23;
	
	public static final int APPROVED = 25;
	
	public static final int CONFIRMED = 30;
	
	public static final int INVOICED = 35;
	
	public static final int DISABLED = 40;
	
	public static final int ARCHIVED = 50;
	
	public static final int DEADLINE = 60;
	
	/**
	 * Special conditions
	 * @see Job#getConditions()
	 */
	public static final int WAIT_FOR_INFO = 201;
	
	/**
	 * Special conditions
	 * @see Job#getConditions()
	 */
	public static final int NEW_CONDITIONS = 202;
	
	/**
	 * Vychozi hodnota priority
	 */
	public static final int PRIORITY_NOT_SPEC = 6;

	private int id;

	private int jobSeqId;

	private int jobpoolId;

	private String createdDate;

	private int stateId;

	private String name;

	private String description;
	
	private String helpdeskUserName;
	
	private String helpdeskCompany;
	
	private String helpdeskPhone;
	
	private String helpdeskEmail;
	
	private String helpdeskPlace;
	
	private String helpdeskUserId;
	
	private String helpdeskNote;
	
	private String helpdeskPrefLang;
	
	private String helpdeskAuthentication;
	
	private int componentId;

	private String deadline;

	private List comments;
	
	private List deadlines;
	
	private List taken;

	private User takenBy;

	private String takenDate;

	private User createdBy;
	
	private String invoice;
	
	private String price;
	
	private String price2;
	
	private String currency;
	
	private String soucet;
	
	private String dph;

	/**
	 * Starts at 30 until setIdx overwrites it.
	 */
	private int idx = 30;// position in list

	private int priority;

	private List priorities;
	
	private Map<Integer, String> dynamicFieldValues;
	
	private User editedBy;
	
	private int prevState;
	
	private List conditions;
	
	private String newPrice;
	
	private String newCurrency;
	
	private String newDeadline;
	
	private String marktimeTaskId;
	
	private int marktimeTaskState;
	
	private String finished;
	
	private String approved;
	
	private String handover;
	
	private String archived;
	
	private String confirmed;
	
	private String lastCommentDate;
	
	private Integer sideTask;
	
	private Integer toDeadline;
	
	/**
	 * Transient, so it is left out of serialization; the initializer runs only when the object is
	 * constructed.
	 */
	private transient ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();

	public Job() {
		// Both fields start as the same User instance until one of them is replaced.
		takenBy = createdBy = new User();
	}
	
	public List getConditions() {
		return conditions;
	}

	public void setConditions(List c) {
		conditions = c;
	}	

	public int getPrevState() {
		return prevState;
	}

	public void setPrevState(int i) {
		prevState = i;
	}

	public int getPriority() {
		// The stored value is reduced modulo 6, so the "not specified" value 6 reads as 0, 3 reads
		// as 3 and 8 reads as 2.
		return priority % PRIORITY_NOT_SPEC;
	}

	public void setPriority(int newPriority) {
		// Zero is stored as 6, so a round trip setPriority(0) then getPriority() gives 0 again.
		priority = (newPriority != 0) ? newPriority : PRIORITY_NOT_SPEC;
	}
	
	public int getPriorityDb() {
		return priority;
	}

	/**
	 * Stores the value as given, without the zero-to-6 mapping of setPriority.
	 */
	public void setPriorityDb(int newPriority) {
		priority = newPriority;
	}

	public List getPriorities() {
		return priorities;
	}

	public void setPriorities(List priorities) {
		this.priorities = priorities;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setId(int newid) {
		id = newid;
		// Loads only if the map is null or empty, so values set earlier through
		// setDynamicFieldValues survive this call.
		loadValuesDynField();
	}

	public int getId() {
		return id;
	}

	public void setJobSeqId(int newjobSeqId) {
		jobSeqId = newjobSeqId;
	}

	public int getJobSeqId() {
		return jobSeqId;
	}

	public void setJobpoolId(int newjobpoolid) {
		jobpoolId = newjobpoolid;
	}

	public int getJobpoolId() {
		return jobpoolId;
	}

	/**
	 * @param newcreatedDate format dd.MM.yyyy HH:mm (zobrazovany format dd.MM.yyyy HH:mm)
	 */
	public void setCreatedDate(String newcreatedDate) {
		// Null stays null; anything else is kept in database form and converted back in
		// getCreatedDate.
		createdDate = (newcreatedDate != null) ? Utils.Date2SQL(newcreatedDate) : null;
	}

	/**
	 * @return zobrazovany format dd.MM.yyyy HH:mm
	 */
	public String getCreatedDate() {
		// The true flag asks for the time part, matching the dd.MM.yyyy HH:mm display format.
		return (createdDate != null) ? Utils.SQL2Date(createdDate, true) : null;
	}

	public void setCreatedDateDb(String newcreatedDate) {
		createdDate = newcreatedDate;
	}

	public String getCreatedDateDb() {
		return createdDate;
	}

	public void setStateId(int newstateid) {
		stateId = newstateid;
	}

	public int getStateId() {
		return stateId;
	}

	public void setName(String newname) {
		name = newname;
	}

	public String getName() {
		// A blank or whitespace-only name reads as a dash placeholder; null is returned as null.
		if (name != null && name.trim().equals("")) {
			return "----------";
		} else {
			return name;
		}
	}

	public void setDescription(String newdesc) {
		// The stored text is the result of Utils.replaceWhiteChar, so getDescription may not
		// return the argument unchanged.
		description = Utils.replaceWhiteChar(newdesc);
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @param newdeadline format dd.MM.yyyy
	 */
	public void setDeadline(String newdeadline) {
		deadline = (newdeadline != null) ? Utils.Date2SQL(newdeadline) : null;
	}

	/**
	 * @return zobrazovany format dd.MM.yyyy
	 */
	public String getDeadline() {
		return (deadline != null) ? Utils.SQL2Date(deadline, false) : null;
	}

	public void setDeadlineDb(String newdeadline) {
		deadline = newdeadline;
	}

	public String getDeadlineDb() {
		return deadline;
	}

	public List getComments() {
		return comments;
	}

	public void setComments(List newcomments) {
		comments = newcomments;
	}

	public List getDeadlines() {
		return deadlines;
	}

	public void setDeadlines(List dls) {
		deadlines = dls;
	}

	public List getTaken() {
		return taken;
	}
	
	public void setTaken(List taken) {
		this.taken = taken;
	}

	public User getTakenBy() {
		// A missing taker yields a fresh User(0) that is not stored in the field.
		return (takenBy != null) ? takenBy : new User(0);
	}

	public void setTakenBy(User newTakenBy) {
		takenBy = newTakenBy;
	}

	/**
	 * @return format dd.MM.yyyy HH:mm
	 */
	public String getTakenDate() {
		return (takenDate != null) ? Utils.SQL2Date(takenDate, true) : null; 
	}

	/**
	 * @param newtakenDate format dd.MM.yyyy HH:mm
	 */
	public void setTakenDate(String newtakenDate) {
		takenDate = (newtakenDate != null) ? Utils.Date2SQL(newtakenDate) : null; 
	}
	
	public void setTakenDateNow() {
		// Records the current time directly in database form.
		takenDate = Utils.Date2SQL(System.currentTimeMillis());
	}

	public String getTakenDateDb() {
		return takenDate;
	}

	public void setTakenDateDb(String newtakenDate) {
		takenDate = newtakenDate;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User newcreatedBy) {
		// Null is replaced by an empty User, so this setter and the constructor keep createdBy
		// non-null.
		createdBy = (newcreatedBy != null) ? newcreatedBy : new User();
	}

	public void setIdx(int i) {
		idx = i;
	}

	public int getIdx() {
		return idx;
	}

	public String getInvoice() {
		return invoice;
	}
	
	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getSoucet() {
		return soucet;
	}
	
	public void setSoucet(String soucet) {
		this.soucet = soucet;
	}
	
	public String getDph() {
		return dph;
	}
	
	public void setDph(String dph) {
		this.dph = dph;
	}
	
	public void setDynamicFieldValues(Map<Integer, String> dynamicFieldValues) {
		this.dynamicFieldValues = dynamicFieldValues;
	}
	
	public void setEditedBy(User editedBy) {
		this.editedBy = editedBy;
	}
	
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	
	public void setNewCurrency(String newCurrency) {
		this.newCurrency = newCurrency;
	}
	
	public Map<Integer, String> getDynamicFieldValues() {
		return dynamicFieldValues;
	}

	public String getHelpdeskUserName() {
		return helpdeskUserName;
	}

	public String getHelpdeskCompany() {
		return helpdeskCompany;
	}

	public User getEditedBy() {
		return editedBy;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getNewCurrency() {
		return newCurrency;
	}

	/**
	 * @param newDeadLine format dd.MM.yyyy
	 */
	public void setNewDeadline(String newDeadLine) {
		// Unlike setDeadline, this setter has no null check; the argument goes straight to
		// Utils.Date2SQL.
		newDeadline = Utils.Date2SQL(newDeadLine);
	}

	/**
	 * @return zobrazovany format dd.MM.yyyy
	 */
	public String getNewDeadline() {
		return Utils.SQL2Date(newDeadline, false);
	}
	
	public void setNewDeadlineDb(String newDeadLine) {
		newDeadline = newDeadLine;
	}

	public String getNewDeadlineDb() {
		return newDeadline;
	}
	
	public String getPrice2() {
		return price2;
	}
	
	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public void setHelpdeskCompany(String helpdeskCompany) {
		this.helpdeskCompany = helpdeskCompany;
	}

	public void setHelpdeskUserName(String helpdeskUserName) {
		this.helpdeskUserName = helpdeskUserName;
	}

	public String getHelpdeskPhone() {
		return helpdeskPhone;
	}

	public void setHelpdeskPhone(String helpdeskPhone) {
		this.helpdeskPhone = helpdeskPhone;
	}

	public String getHelpdeskEmail() {
		return helpdeskEmail;
	}

	public void setHelpdeskEmail(String helpdeskEmail) {
		this.helpdeskEmail = helpdeskEmail;
	}

	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public String getMarktimeTaskId() {
		return marktimeTaskId;
	}

	public void setMarktimeTaskId(String marktimeTaskId) {
		this.marktimeTaskId = marktimeTaskId;
	}

	public int getMarktimeTaskState() {
		return marktimeTaskState;
	}

	public void setMarktimeTaskState(int marktimeTaskState) {
		this.marktimeTaskState = marktimeTaskState;
	}

	public void setFinished(String finished) {
		// An empty string is stored as null, so callers see null rather than "" for an unset date.
		if (finished != null && finished.length()==0){
			finished=null;
		}
		this.finished = finished;
	}

	public String getFinished() {
		// Normalizes again on read, so a null check is enough for callers.
		if (finished != null && finished.length()==0){
			finished=null;
		}
		return finished;
	}

	public void setApproved(String approved) {
		if (approved != null && approved.length()==0){
			approved=null;
		}
		this.approved = approved;
	}

	public String getApproved() {
		if (approved != null && approved.length()==0){
			approved=null;
		}
		return approved;
	}

	public String getHandover() {
		return handover;
	}

	public void setHandover(String handover) {
		this.handover = handover;
	}

	public void setHelpdeskPlace(String helpdeskPlace) {
		this.helpdeskPlace = helpdeskPlace;
	}

	public String getHelpdeskPlace() {
		return helpdeskPlace;
	}

	public void setHelpdeskUserId(String helpdeskUserId) {
		this.helpdeskUserId = helpdeskUserId;
	}

	public String getHelpdeskUserId() {
		return helpdeskUserId;
	}

	public void setHelpdeskNote(String helpdeskNote) {
		this.helpdeskNote = helpdeskNote;
	}

	public String getHelpdeskNote() {
		return helpdeskNote;
	}

	public void setHelpdeskPrefLang(String helpdeskPrefLang) {
		this.helpdeskPrefLang = helpdeskPrefLang;
	}

	public String getHelpdeskPrefLang() {
		return helpdeskPrefLang;
	}

	public String getHelpdeskAuthentication() {
		return helpdeskAuthentication;
	}

	public void setHelpdeskAuthentication(String helpdeskAuthentication) {
		this.helpdeskAuthentication = helpdeskAuthentication;
	}

	public String getArchived() {
		return archived;
	}

	public void setArchived(String archived) {
		this.archived = archived;
	}

	public String getConfirmed() {
		// Same empty-to-null rule as in getFinished and getApproved.
		if (confirmed != null && confirmed.length()==0){
			confirmed=null;
		}
		return confirmed;
	}

	public void setConfirmed(String confirmed) {
		if (confirmed != null && confirmed.length()==0){
			confirmed=null;
		}
		this.confirmed = confirmed;
	}

	public String getLastCommentDate() {
		return lastCommentDate;
	}

	public void setLastCommentDate(String lastCommentDate) {
		this.lastCommentDate = lastCommentDate;
	}
	
	/**
	 * Existing values are read for this.id, but inserts and updates are written for the jobId
	 * argument. Each recorded change adds one HistoryState to the returned list.
	 */
	public List<HistoryState> saveValuesDynField(User creator, int jobId) {
		List<HistoryState> historyOfDynamicField = new ArrayList<HistoryState>();
		DynamicFields dynamicFields = TaskpoolLowLevelDomain.getInstance().getDynamicFields();
		Map oldDynamicFieldValues = dynamicFields.getDynamicFieldAsMap(this.id);
		// With no stored values at all, every qualifying field goes through the insert path.
		boolean newRecord = oldDynamicFieldValues.size() == 0;
		
		// dynamicFieldValues must be non-null here, filled either by setId or by
		// setDynamicFieldValues.
		Set<Integer> keySet = dynamicFieldValues.keySet();
		synchronized (keySet) {
			for (Integer field : keySet) {
				try {
					String value = dynamicFieldValues.get(field);
					HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(field);
					if (newRecord) {
						// Empty values are skipped, and so is "neni" for field types 1 and 2. For
						// example, "neni" on a type 1 field is not inserted, but on a type 3 field
						// it is.
						if (value.length() != 0
								&& ((hdf.getType() != 1 && hdf.getType() != 2) || !value.equals("neni"))) {
							historyOfDynamicField.add(addHistoryState("insert", jobId, creator, field, value, hdf, hdf.getDefaultValue()));
						}
					} else {
						// String.valueOf gives the text "null" for a missing entry, but this value
						// is only compared in the branch where the entry exists.
						String oldValue = String.valueOf(oldDynamicFieldValues.get(field));
						if (oldDynamicFieldValues.get(field) == null && value.length() != 0 &&
								((hdf.getType() != 1 && hdf.getType() != 2) || !value.equals("neni"))) {
							historyOfDynamicField.add(addHistoryState("insert", jobId, creator, field, value, hdf, hdf.getDefaultValue()));
						} else if (oldDynamicFieldValues.get(field) != null && ((!value.equals(oldValue) && hdf.getType() != 10) ||
								(!value.equals("0") && hdf.getType() == 10))) {
							historyOfDynamicField.add(addHistoryState("update", jobId, creator, field, value, hdf, oldValue));
						}
					}
					// Runs only if no exception occurred earlier for this field.
					hdf.close();
				} catch (Exception e) {
					// A failure on one field is logged and the loop continues, so that field gets
					// no history entry and possibly no store write.
					Logger.getLogger(Job.class).error("Field id: " + field + "\n\t" + e);
				}
			}
		}
		return historyOfDynamicField;
	}

	/**
	 * Builds a history record with the field and value, fills a DynamicFieldValue according to
	 * hdf.getType(), and then writes it through the store. Any exception, including one from the
	 * reflective call, goes to the caller.
	 */
	public HistoryState addHistoryState(String method, int jobId, User creator,
			int field, String value, HelpdeskDynamicField hdf, String oldValue)
			throws Exception {
		HistoryState h = new HistoryState();
		h.setJobId(jobId);
		h.setCreatedBy(creator);
		h.setDynFieldId(field);
		h.setDynFieldValue(value);
		h.setStateId(55);
		DynamicFieldValue dynamicFieldValue = new DynamicFieldValue(jobId, field, value);
		switch (hdf.getType()) {
		case 1:
		case 2:
			dynamicFieldValue.setValueRadioSelect(value);
			break;
		case 3:
			// For type 3, "neni" in any letter case is stored as "off".
			dynamicFieldValue.setValueString(value.equalsIgnoreCase("neni") ? "off" : value);
			break;
		case 9:
			dynamicFieldValue.setValueDate(value, "d.M.yyyy");
			break;
		case 10:
			// Type 10 receives both the old and the new value, while type 12 receives "0" as the
			// old value.
			dynamicFieldValue.setValueNumber(oldValue, value);
			break;
		case 11:
			dynamicFieldValue.setValueDate(value, "d.M.yyyy H:mm");
			break;
		case 12:
			dynamicFieldValue.setValueNumber("0", value);
			break;
		// Other types keep only the value passed to the DynamicFieldValue constructor.
		default:
			break;
		}
		// "insert" or "update" on DynamicFields, chosen by name
		DynamicFields dynamicFields = TaskpoolLowLevelDomain.getInstance().getDynamicFields();
		// method must name a public method of the store that takes a DynamicFieldValue, otherwise
		// getMethod throws NoSuchMethodException.
		Method m = dynamicFields.getClass().getMethod(method, DynamicFieldValue.class);
		m.invoke(dynamicFields, dynamicFieldValue);
		return h;
	}

	public void loadValuesDynField() {
		// Fetches from the store only when nothing is loaded yet, so a later call never overwrites
		// edited values.
		if (dynamicFieldValues == null || dynamicFieldValues.size() == 0) {
			dynamicFieldValues =
				TaskpoolLowLevelDomain.getInstance().getDynamicFields().getDynamicFieldAsMap(this.id);
		}
	}

	public Integer getSideTask() {
		return sideTask;
	}

	public void setSideTask(Integer sideTask) {
		this.sideTask = sideTask;
	}

	public Integer getToDeadline() {
		return toDeadline;
	}

	public void setToDeadline(Integer toDeadline) {
		this.toDeadline = toDeadline;
	}

	public void completeUserBeans() {
		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		// A user with a non-zero id but no username is treated as a placeholder and is reloaded by
		// id.
		if (createdBy != null && createdBy.getId() != 0 && createdBy.getUsername() == null) {
			setCreatedBy(us.getUser(createdBy.getId()));
		}
		if (takenBy != null && takenBy.getId() != 0 && takenBy.getUsername() == null) {
			// If getUser returns null, getTakenBy still falls back to User(0).
			setTakenBy(us.getUser(takenBy.getId()));
		}
	}

}
