package cz.zenvovan.jobpool.beans;

/**
 * Recipient of the mails of a pool: user, role in the pool, address and language.
 */
public class MailEntry {
	/**
	 * userId and roleId default to 0. lang and country are separate strings that stay null until
	 * set.
	 */
	private int userId;
	private int roleId;
	private String email;
	private String lang;
	private String country;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
