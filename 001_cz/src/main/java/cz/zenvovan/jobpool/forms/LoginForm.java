/*
 * Holds the login request's user name, password, customer code and remember-me choice as a Struts
 * form bean whose setters Struts fills from request parameters; nothing here checks the values.
 */
package cz.zenvovan.jobpool.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Login form: user name, password, customer code and the remember-me choice.
 */
public final class LoginForm extends ActionForm {
	private String username;
	private String password;
	private String code;
	private boolean rememberMe;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	/**
	 * Clears every field before Struts populates the form, so an unticked remember-me box, which
	 * the browser does not submit, reads as false.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		username = null;
		password = null;
		code = null;
		rememberMe = false;
	}
}
