/*
 * Carries the fields of a user edit or registration page as a Struts form bean. It has plain
 * getters and setters, some starting values, and a reset that clears only the three checkbox
 * flags.
 */
package cz.zenvovan.jobpool.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form of a user (its properties are copied to and from beans.User); name is the customer name
 * at registration.
 */
public final class UserForm extends ActionForm {
	private String action;
	/**
	 * An int, so a request without an id leaves it at 0 rather than null, unlike the Integer id of
	 * NotificationForm.
	 */
	private int id;
	private int customerId;
	private String name;
	private String username;
	private String password;
	private String password2;
	private String firstname;
	private String lastname;
	private String email;
	private String phone;
	/**
	 * Starts at 1, as langid does; a request that omits these parameters leaves the starting
	 * values in place.
	 */
	private int statusid = 1;
	private int langid = 1;
	private boolean ownnotif;
	/**
	 * Starts at 2, while notifInterval starts at Java's default of 0.
	 */
	private int notifType = 2;
	private int notifInterval;
	private String notifStart;
	private String notifStop;
	private boolean ldapSync;
	/**
	 * 60*60*24 = 86400, the number of seconds in one day.
	 */
	private int timeOfRememberMe = 60*60*24;
	private boolean automaticLogin;

	/**
	 * Browsers send no parameter for an unticked checkbox, so these three flags are set false
	 * before population and end up true only when their box is ticked. Other fields are not reset,
	 * so a reused instance keeps earlier values for parameters a request omits.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		ownnotif = false;
		ldapSync = false;
		automaticLogin = false;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatusid() {
		return statusid;
	}

	public void setStatusid(int statusid) {
		this.statusid = statusid;
	}

	public int getLangid() {
		return langid;
	}

	public void setLangid(int langid) {
		this.langid = langid;
	}

	public boolean isOwnnotif() {
		return ownnotif;
	}

	public void setOwnnotif(boolean ownnotif) {
		this.ownnotif = ownnotif;
	}

	public int getNotifType() {
		return notifType;
	}

	public void setNotifType(int notifType) {
		this.notifType = notifType;
	}

	public int getNotifInterval() {
		return notifInterval;
	}

	public void setNotifInterval(int notifInterval) {
		this.notifInterval = notifInterval;
	}

	public String getNotifStart() {
		return notifStart;
	}

	public void setNotifStart(String notifStart) {
		this.notifStart = notifStart;
	}

	public String getNotifStop() {
		return notifStop;
	}

	public void setNotifStop(String notifStop) {
		this.notifStop = notifStop;
	}

	public boolean isLdapSync() {
		return ldapSync;
	}

	public void setLdapSync(boolean ldapSync) {
		this.ldapSync = ldapSync;
	}

	public int getTimeOfRememberMe() {
		return timeOfRememberMe;
	}

	public void setTimeOfRememberMe(int timeOfRememberMe) {
		this.timeOfRememberMe = timeOfRememberMe;
	}

	public boolean isAutomaticLogin() {
		return automaticLogin;
	}

	public void setAutomaticLogin(boolean automaticLogin) {
		this.automaticLogin = automaticLogin;
	}
}
