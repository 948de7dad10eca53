/*
 * Carries a notification between the edit page and a beans.Notification. getNotificationBean
 * builds a new bean from the fields, and setNotificationBean loads the fields from a stored bean.
 * A null id stands for a notification that has not been saved yet.
 */
package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.beans.Notification;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form of a notification; id null means a new one.
 */
public class NotificationForm extends ActionForm {
	private Integer id;
	private int customerId;
	/**
	 * Starts at 1 and stays so unless a request parameter or setNotificationBean sets it.
	 */
	private int status = 1;
	private String conditions;
	private String mailTo;
	private boolean ownAction;
	private String mailSubject;
	private String mailBody;

	@Override
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		id = null;
		ownAction = false;
	}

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

	public boolean isOwnAction() {
		return ownAction;
	}

	public void setOwnAction(boolean ownAction) {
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

	public Notification getNotificationBean() {
		Notification notification = new Notification();
		notification.setId(id);
		notification.setCustomerId(customerId);
		notification.setStatus(status);
		notification.setConditions(conditions);
		notification.setMailTo(mailTo);
		// The primitive flag is wrapped because the bean takes a Boolean.
		notification.setOwnAction(Boolean.valueOf(ownAction));
		notification.setMailSubject(mailSubject);
		notification.setMailBody(mailBody);
		return notification;
	}

	public void setNotificationBean(Notification notification) {
		setId(notification.getId());
		setCustomerId(notification.getCustomerId());
		setStatus(notification.getStatus());
		setConditions(notification.getConditions());
		setMailTo(notification.getMailTo());
		// Boolean.TRUE.equals turns a null flag in the bean into false rather than unboxing null,
		// which would throw a NullPointerException.
		setOwnAction(Boolean.TRUE.equals(notification.getOwnAction()));
		setMailSubject(notification.getMailSubject());
		setMailBody(notification.getMailBody());
	}
}
