/*
 * Records one entry in a job's history: the state reached, who created it and who is assigned,
 * comments, attachments, priority, price, a changed dynamic field and related ids. Fields are
 * filled through setters. completeUserBeans then replaces users that carry only an id with records
 * from the shared Users registry. The static getActionName maps a state id, with a condition id
 * and assigned flag for some states, to a resource-bundle key for an e-mail subject, and can
 * resolve that key through a ResourceBundle.
 */
package cz.zenvovan.jobpool.beans;

import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class HistoryState {

	private int id;
	private int jobId;
	private int stateId;
	private String comments;
	private String jobURL;
	private String uploadPath;
	private String uploadDesc;
	private String created;
	private User createdBy;
	private User assignedTo;
	private Date createdDate;
	private int pubId;
	private boolean locked;
	private int priority;
	private int dynFieldId;
	private String dynFieldValue;
	private String price;
	private String currency;
	private int condId;
	private String deadline;

	private String bundleId;
	private int componentId;

	/**
	 * Each element is {history id as text, path, description}, as built by addAttachment.
	 */
	private List<String[]> attachments;

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return this.priority;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getCondId() {
		return condId;
	}

	public void setCondId(int condId) {
		this.condId = condId;
	}

	public void setId(int newid) {
		this.id = newid;
	}

	public int getId() {
		return this.id;
	}

	public void setJobId(int newjobId) {
		jobId = newjobId;
	}

	public int getJobId() {
		return this.jobId;
	}

	public void setStateId(int newstateid) {
		stateId = newstateid;
	}

	public int getStateId() {
		return this.stateId;
	}

	public void setJobURL(String newjobURL) {
		jobURL = newjobURL;
	}

	public String getJobURL() {
		return this.jobURL;
	}

	public void setComments(String newcomments) {
		this.comments = newcomments;
	}

	public String getComments() {
		return this.comments;
	}

	public void setUploadPath(String newloadPath) {
		this.uploadPath = newloadPath;
	}

	public String getUploadPath() {
		return this.uploadPath;
	}

    public String getUploadDesc() {
        return this.uploadDesc;
    }

    public void setUploadDesc(String newuploadDesc) {
        this.uploadDesc = newuploadDesc;
    }

	/**
	 * When Utils.isEmpty reports the description empty, it falls back to the part of the path
	 * after its first slash, so "42/report.pdf" gives "report.pdf". A path without a slash is used
	 * whole, since indexOf returns -1 and the substring starts at 0. historyId must not be null
	 * because toString is called on it.
	 */
	public void addAttachment(Integer historyId, String path, String description) {
		if (this.attachments == null) {
			this.attachments = new ArrayList<String[]>();
		}
		String[] e = new String[3];
		if (Utils.isEmpty(description))
			description = path.substring(path.indexOf("/") + 1);
		e[0] = historyId.toString();
		e[1] = path;
		e[2] = description;
		this.attachments.add(e);
	}

	/**
	 * Returns a new empty list when nothing was added, so callers can iterate without a null
	 * check. Adding to that list stores nothing here.
	 */
	public List<String[]> getAttachments() {
		if (this.attachments == null) {
			return new ArrayList<String[]>();
		}
		return this.attachments;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String newcreated) {
		created = newcreated;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User newcreatedBy) {
		// A null user is replaced by an empty User, so getCreatedBy is non-null once this setter
		// has run.
		this.createdBy = (newcreatedBy != null) ? newcreatedBy : new User();
	}

	public User getAssignedTo() {
		// A missing assignee is reported as a new User with id 0 on each call, while the field
		// itself stays null.
		return (assignedTo != null) ? assignedTo : new User(0);
	}

	public void setAssignedTo(User assignedTo) {
		this.assignedTo = assignedTo;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Set to the current time on the first read and kept, so later reads return the same instant.
	 */
	public Date getCreatedDate() {
		if (this.createdDate == null)
			this.createdDate = new Date();
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setPubId(int i) {
		pubId = i;
	}

	public void setDynFieldId(int dynFieldId) {
		this.dynFieldId = dynFieldId;
	}

	public void setDynFieldValue(String dynFieldValue) {
		this.dynFieldValue = dynFieldValue;
	}

	public int getPubId() {
		return pubId;
	}

	public int getDynFieldId() {
		return dynFieldId;
	}

	public String getDynFieldValue() {
		return dynFieldValue;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	/**
	 * Only users with a non-zero id and no username are looked up. setCreatedBy turns a null
	 * lookup result into an empty User, while setAssignedTo stores it as it is.
	 */
	public void completeUserBeans() {
		Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
		if (createdBy != null && createdBy.getId() != 0
				&& createdBy.getUsername() == null)
			setCreatedBy(us.getUser(createdBy.getId()));
		if (assignedTo != null && assignedTo.getId() != 0
				&& assignedTo.getUsername() == null)
			setAssignedTo(us.getUser(assignedTo.getId()));
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public int getComponentId() {
		return componentId;
	}

	/**
	 * Negative codes and 100 to 104 mark special history entries, not workflow states.
	 * getActionName matches -4, -3 and -2 by literal values and the name and description changes
	 * by these constants.
	 */
	public static final int JUST_COMMENT = -4;

	public static final int CHANGE_PRIORITY = -2;

	public static final int HIDDEN_COMMENT = -3;

	public static final int CHANGE_JOB_NAME = 100;

	public static final int CHANGE_JOB_DESCRIPTION = 101;

	public static final int MARKTIME_TASK_CREATED = 102;

	public static final int MARKTIME_TASK_CREATING = 103;

	public static final int MARKTIME_TASK_DELETED = 104;

	public static final int CHANGE_DYNAMIC_FIELD = 55;

	public static final int HIDDEN_COMMENT_TYPE_SUB = 1;

	public static final int HIDDEN_COMMENT_TYPE_DEV = 2;

	/**
	 * Resolves the key from the other overload through rb. A key missing from the bundle makes
	 * getString throw MissingResourceException.
	 */
	public static String getActionName(Integer stateId, Integer condId,
			Boolean assigned, ResourceBundle rb) {
		return rb.getString(getActionName(stateId, condId, assigned));
	}

	/**
	 * stateId must not be null. assigned must be non-null for states 3 and 16, and condId must be
	 * non-null for states 80, -3 and -1, because they are unboxed there.
	 */
	public static String getActionName(Integer stateId, Integer condId,
			Boolean assigned) {
		switch (stateId.intValue()) {
		case 0:
		case 4:
			return "mail.created.subject";

		// ##just created ##
		case 1:
			return "mail.just_created.subject";

		case 201:
			return "mail.wait_for_info.subject";

		case 3:
			// States 3 and 16 both give the taken-away key when assigned is false.
			return assigned ? "mail.wait_for_assign.subject"
					: "mail.takenaway.subject";
		case 10:
			return "mail.taken.subject";
		case 16:
			return assigned ? "mail.assigned.subject" : "mail.takenaway.subject";
		case 20:
			return "mail.finished.subject";
		case 25:
			return "mail.approved.subject";
		case 30:
			return "mail.confirmed.subject";
		case 35:
			return "mail.invoiced.subject";
		case 40:
			return "mail.disabled.subject";
		case 50:
			return "mail.archived.subject";

		case 60:
			return "mail.new_conditions.subject";

		case 202:
			return "mail.new_cond_created.subject";

		// // mail kdyz bylo vraceno nejake rozhodnuti. (odmitnuto, pozadano o
		// upresneni...)
		case 13:
			return "mail.returned.subject";

		// // mail kdyz se projektvracime projektovemu manazerovi
		// k predani nebo u fakturacni task vraci realnemu
		case 23:
			return "mail.returnedpm.subject";

		// // Fakturační task
		case 80:
			// // komentovani
		case -3:
		// States 80, -3 and -1 pick a key by condId 1 to 9. Any other condId falls through into
		// case -4 and yields mail.updated.subject. For example, state -1 gives
		// mail.new_cond_accepted.subject with condId 4 and mail.updated.subject with condId 0.
		case -1:
			// // informace doručeny
			if (condId.intValue() == 1)
				return "mail.info_delivered.subject";

			// // informace treba doruceni zpet
			if (condId.intValue() == 2)
				return "mail.info_back.subject";

			// // novy navrh podminek
			if (condId.intValue() == 3)
				return "mail.new_conditions.subject";

			// // novy navrh byl akceptovan
			if (condId.intValue() == 4)
				return "mail.new_cond_accepted.subject";

			// // novy navrh byl odmitnut
			if (condId.intValue() == 5)
				return "mail.new_cond_rejected.subject";

			// // novy navrh vraceny realnem, odmitnut a vracen puvodni
			if (condId.intValue() == 6)
				return "mail.new_cond_back.subject";

			// //faktura jde invoicing task, misto approved do invoiced
			if (condId.intValue() == 7)
				return "mail.task_approved_to_real.subject";

			// // fakturačni task akceptovaný realným
			if (condId.intValue() == 8)
				return "mail.task_accpeted_by_r.subject";

			// // fakturačni task vrácen realným
			if (condId.intValue() == 9)
				return "mail.task_rejected_by_r.subject";

			// //komentovani
		case -4:
			return "mail.updated.subject";

		case CHANGE_JOB_NAME:
			return "mail.change_job_name";

		case CHANGE_JOB_DESCRIPTION:
			return "mail.change_job_description";

		// Code 55 returns the same generic key as the default branch.
		case CHANGE_DYNAMIC_FIELD:
			return "mail.updated.subject";
		// // Zmena priority zakázky
		case -2:
			return "mail.new_priority";

		// Any state not listed, including the MARKTIME codes 102 to 104, gets the generic update
		// key.
		default:
			return "mail.updated.subject";
		}
	}

}
