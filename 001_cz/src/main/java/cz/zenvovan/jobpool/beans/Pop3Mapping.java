package cz.zenvovan.jobpool.beans;

/**
 * Helpdesk pop3 mapping: the e-mail address of a helpdesk user (ldap or database authentication)
 * in a pool, with the language of the mails.
 */
public class Pop3Mapping {
	/**
	 * The int fields default to 0. Pop3Mapping's status starts at 0, unlike Notification's, which
	 * starts at 1.
	 */
	private int id;
	private int pool;
	private String email;
	private String ldapUserId;
	/**
	 * langId and authenticationId are strings despite their names.
	 */
	private String langId;
	private String authenticationId;
	private int status;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPool() {
		return pool;
	}
	public void setPool(int pool) {
		this.pool = pool;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLdapUserId() {
		return ldapUserId;
	}
	public void setLdapUserId(String ldapUserId) {
		this.ldapUserId = ldapUserId;
	}
	public String getLangId() {
		return langId;
	}
	public void setLangId(String langId) {
		this.langId = langId;
	}
	public String getAuthenticationId() {
		return authenticationId;
	}
	public void setAuthenticationId(String authenticationId) {
		this.authenticationId = authenticationId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
