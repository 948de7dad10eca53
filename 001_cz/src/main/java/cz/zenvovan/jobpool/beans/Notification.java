package cz.zenvovan.jobpool.beans;

/**
 * Notification of a customer: when the conditions hold for a changed task, a mail with the
 * subject and body (both with placeholders) goes to the recipients in mailTo.
 */
public class Notification {
	/**
	 * id stays null until set, while customerId defaults to 0.
	 */
	private Integer id;
	private int customerId;
	/**
	 * A new notification starts with status 1, not 0.
	 */
	private int status = 1;
	private String conditions;
	private String mailTo;
	/**
	 * This defaults to FALSE, but setOwnAction accepts null, so callers of getOwnAction may
	 * receive null.
	 */
	private Boolean ownAction = Boolean.FALSE;
	private String mailSubject;
	private String mailBody;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public String getMailTo() {
		return mailTo;
	}
	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}
	public Boolean getOwnAction() {
		return ownAction;
	}
	public void setOwnAction(Boolean ownAction) {
		this.ownAction = ownAction;
	}
	public String getMailSubject() {
		return mailSubject;
	}
	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}
	public String getMailBody() {
		return mailBody;
	}
	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}
}
