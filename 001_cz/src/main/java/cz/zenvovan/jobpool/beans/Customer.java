/*
 * Carries all data about one customer account. It holds an id and code, an owner user, a name and
 * a status, and five limits (users, developers, jobpools, helpdesk pools, jobs), each with a
 * matching current count. It also carries five free text fields, logo and URL settings, LDAP
 * connection and attribute-mapping settings, and an expiration time. The class only stores and
 * returns values; it never compares a current count against its limit, so callers must do that
 * check.
 */
package cz.zenvovan.jobpool.beans;

import java.io.Serializable;

/**
 * Všechny údaje o zákazníkovi
 */
public class Customer implements Serializable
{
	
	/**
	 * The int fields default to 0 until set, so a fresh bean has id 0 and zero limits.
	 */
	private int id;
	private String code;
	private User user;
	private String name;
	/** Stav zákazníka */
	private int statusid;
	/** Maximální počet uživatelů */
	private int users;
	/** Maximální počet vývojářů */
	private int devUsers;
	/** Maximální počet jobpoolů */
	private int jobpools;
	/** Maximální počet helpdesk poolů */
	private int hdpools;
	/** Maximální počet úloh */
	private int jobs;
	/**
	 * Current counts that pair with the maximum fields above; nothing here keeps them at or below
	 * those limits.
	 */
	private int curUsers,curDevUsers,curJobpools,curJobs,curHdpools;
	
	/**
	 * Free-form text slots, each null until set.
	 */
	private String field1,field2,field3,field4,field5;
	
	private String createdDate;
	
	/**
	 * Stored and returned exactly as given; this bean neither computes nor checks it.
	 */
	private String hash;
	
	String logo,url;
	/**
	 * Only a flag, false by default; setting it does not clear logo, so whatever reads the flag
	 * must act on it.
	 */
	boolean deleteLogo = false;
	
	//----------------------------------------------------------
	// LDAP
	
	boolean ldapActive = false;
	/**
	 * LDAP settings are null until set, and ldapUseDN and ownUsername default to false. ldapActive
	 * is kept separately, so these values can be filled in while LDAP stays inactive.
	 */
	String ldapHostname;
	String ldapLogin;
	String ldapPassword;
	String ldapBase;
	String ldapSearch;
	String ldapSearchUser;
	boolean ldapUseDN;
	String ldapMapLogin;
	String ldapMapFirstname;
	String ldapMapLastname;
	String ldapMapPhone;
	String ldapMapEmail;
	boolean ownUsername;

	/**
	 * Unlike the int fields this is a nullable Long, so it is null until set.
	 */
	private Long expirationDate;

	public int getId()
	{
		return id;
	}
	public void setId(int newId)
	{
		id = newId;
	}
	public void setUser(User newUser)
	{
		user = newUser;
	}
	public User getUser()
	{
		return user;
	}
	public void setName(String newName)
	{
		name = newName;
	}
	public String getName()
	{
		return name;
	}
	public void setStatusid(int newStatusid)
	{
		statusid = newStatusid;
	}
	public int getStatusid()
	{
		return statusid;
	}
	/**
	 * Returns the maximum allowed users, not the current count, which getCurUsers gives.
	 */
	public int getUsers()
	{
		return users;
	}
	public void setUsers(int newUsers)
	{
		users = newUsers;
	}

	public void setJobpools(int newJobpools)
	{
		jobpools = newJobpools;
	}
	/**
	 * Returns the jobpool limit; getCurJobpools gives the current number.
	 */
	public int getJobpools()
	{
		return jobpools;
	}
	public void setHdpools(int newHdpools)
	{
		hdpools = newHdpools;
	}
	public int getHdpools()
	{
		return hdpools;
	}
	public void setJobs(int newJobs)
	{
		jobs = newJobs;
	}
	public int getJobs()
	{
		return jobs;
	}
	public void setHash(String newHash)
	{
		hash = newHash;
	}
	public String getHash()
	{
		return hash;
	}

	/**
	 * Sets the current user count only; the limit in users is not touched.
	 */
	public void setCurUsers(int newCurUsers)
	{
		curUsers = newCurUsers;
	}
	public int getCurUsers()
	{
		return curUsers;
	}

	public void setCurJobpools(int newCurJobpools)
	{
		curJobpools = newCurJobpools;
	}
	public int getCurJobpools()
	{
		return curJobpools;
	}

	public void setCurHdpools(int newCurHdpools) {
		this.curHdpools = newCurHdpools;
	}
	public int getCurHdpools() {
		return curHdpools;
	}
	
	public void setCurJobs(int newCurJobs)
	{
		curJobs = newCurJobs;
	}
	public int getCurJobs() {
		return curJobs;
	}
	
	/**
	 * @return the logo
	 */
	public String getLogo()
	{
		return logo;
	}
	
	/**
	 * @param _logo the logo to set
	 */
	public void setLogo(String _logo)
	{
		this.logo = _logo;
	}
	
	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}
	
	/**
	 * @param _url the url to set
	 */
	public void setUrl(String _url)
	{
		this.url = _url;
	}
	
	public String getField1()
	{
		return field1;
	}
	public String getField2()
	{
		return field2;
	}
	public String getField3()
	{
		return field3;
	}
	public String getField4()
	{
		return field4;
	}
	public void setField1(String field1)
	{
		this.field1 = field1;
	}
	public void setField2(String field2)
	{
		this.field2 = field2;
	}
	public void setField3(String field3)
	{
		this.field3 = field3;
	}
	public void setField4(String field4)
	{
		this.field4 = field4;
	}
	public String getField5()
	{
		return field5;
	}
	public void setField5(String field5)
	{
		this.field5 = field5;
	}
	/**
	 * Only reports the stored flag; the logo itself is left alone.
	 */
	public boolean isDeleteLogo()
	{
		return deleteLogo;
	}
	public void setDeleteLogo(boolean deleteLogo)
	{
		this.deleteLogo = deleteLogo;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public void setCode(String newCode) {
		this.code = newCode;
	}
	public String getCode() {
		return code;
	}
	public boolean isLdapActive() {
		return ldapActive;
	}
	public void setLdapActive(boolean ldapActive) {
		this.ldapActive = ldapActive;
	}
	public String getLdapBase() {
		return ldapBase;
	}
	public void setLdapBase(String ldapBase) {
		this.ldapBase = ldapBase;
	}
	public String getLdapHostname() {
		return ldapHostname;
	}
	public void setLdapHostname(String ldapHostname) {
		this.ldapHostname = ldapHostname;
	}
	public String getLdapLogin() {
		return ldapLogin;
	}
	public void setLdapLogin(String ldapLogin) {
		this.ldapLogin = ldapLogin;
	}
	public String getLdapMapEmail() {
		return ldapMapEmail;
	}
	public void setLdapMapEmail(String ldapMapEmail) {
		this.ldapMapEmail = ldapMapEmail;
	}
	public String getLdapMapFirstname() {
		return ldapMapFirstname;
	}
	public void setLdapMapFirstname(String ldapMapFirstname) {
		this.ldapMapFirstname = ldapMapFirstname;
	}
	public String getLdapMapLastname() {
		return ldapMapLastname;
	}
	public void setLdapMapLastname(String ldapMapLastname) {
		this.ldapMapLastname = ldapMapLastname;
	}
	public String getLdapMapLogin() {
		return ldapMapLogin;
	}
	public void setLdapMapLogin(String ldapMapLogin) {
		this.ldapMapLogin = ldapMapLogin;
	}
	public String getLdapMapPhone() {
		return ldapMapPhone;
	}
	public void setLdapMapPhone(String ldapMapPhone) {
		this.ldapMapPhone = ldapMapPhone;
	}
	public String getLdapPassword() {
		return ldapPassword;
	}
	public void setLdapPassword(String ldapPassword) {
		this.ldapPassword = ldapPassword;
	}
	public String getLdapSearch() {
		return ldapSearch;
	}
	public void setLdapSearch(String ldapSearch) {
		this.ldapSearch = ldapSearch;
	}
	public String getLdapSearchUser() {
		return ldapSearchUser;
	}
	public void setLdapSearchUser(String ldapSearchUser) {
		this.ldapSearchUser = ldapSearchUser;
	}
	public boolean isLdapUseDN() {
		return ldapUseDN;
	}
	public void setLdapUseDN(boolean ldapUseDN) {
		this.ldapUseDN = ldapUseDN;
	}
	public boolean isOwnUsername() {
		return ownUsername;
	}
	public void setOwnUsername(boolean ownUsername) {
		this.ownUsername = ownUsername;
	}
	
	/**
	 * Developer limit, kept separate from the general users limit; getCurDevUsers gives the
	 * matching current count.
	 */
	public int getDevUsers() {
		return devUsers;
	}
	public void setDevUsers(int devUsers) {
		this.devUsers = devUsers;
	}
	public int getCurDevUsers() {
		return curDevUsers;
	}
	public void setCurDevUsers(int curDevUsers) {
		this.curDevUsers = curDevUsers;
	}
	public Long getExpirationDate() {
		// May return null, so unboxing it without a check throws NullPointerException.
		return expirationDate;
	}
	public void setExpirationDate(Long expirationDate) {
		this.expirationDate = expirationDate;
	}
}
