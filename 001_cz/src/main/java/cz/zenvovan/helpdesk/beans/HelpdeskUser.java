/*
 * Holds one helpdesk user's record and exposes it through ordinary getters and setters and through
 * a lookup by string key. Every string getter except getAuthentication turns a value that
 * Utils.isEmpty reports empty into "", and the two Integer getters turn null into 0. get(String)
 * maps each key name to the matching getter, and getKeys hands out the static key list shared by
 * all instances.
 */
package cz.zenvovan.helpdesk.beans;

import cz.zenvovan.jobpool.beans.Utils;

import java.util.ArrayList;
import java.util.List;

public class HelpdeskUser {

	private String username; //login
	private String firstname; //name
	private String lastname; //lastname
	private String company;
	private String email;
	private String phone;
	private String note;
	private String authentication;
	private Integer poolId;
	private String place;
	private String dn;
	private Integer customerId;

	/**
	 * Built once for the class in the static block below. get also accepts hd_user_id_extern,
	 * which is not in this list, and place and customerId have no key at all.
	 */
	private static List<String> keys;
	
	static {
		keys = new ArrayList<String>();
		keys.add("hd_login");
		keys.add("hd_company");
		keys.add("hd_pool_id");
		keys.add("hd_dn");
		keys.add("hd_e_mail");
		keys.add("hd_firstname");
		keys.add("hd_name");
		keys.add("hd_lastname");
		keys.add("hd_note");
		keys.add("hd_phone");
		keys.add("hd_authentication");
	}
	
	public String getUsername() {
		return (Utils.isEmpty(username)) ? "" : username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFirstname() {
		return (Utils.isEmpty(firstname)) ? "" : firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return (Utils.isEmpty(lastname)) ? "" : lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	/**
	 * Trimming handles a missing half, e.g. first "Ann" and last "" gives "Ann " and then "Ann";
	 * when both are empty the trimmed result is "", so the username is returned instead.
	 */
	public String getFullname() {
		String fullname = getFirstname() + " " + getLastname();
		return (Utils.isEmpty(fullname.trim())) ? getUsername() : fullname.trim();
	}
	public String getCompany() {
		return (Utils.isEmpty(company)) ? "" : company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getPhone() {
		return (Utils.isEmpty(phone)) ? "" : phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNote() {
		return (Utils.isEmpty(note)) ? "" : note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getAuthentication() {
		// Unlike the other string getters, this one returns the field as stored, so it can be
		// null.
		return authentication;
	}
	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}
	public Integer getPoolId() {
		// An unset pool id reads as 0, and the int is boxed back into an Integer, so this never
		// returns null.
		return (poolId != null) ? poolId.intValue() : 0;
	}
	public void setPoolId(Integer poolId) {
		this.poolId = poolId;
	}
	public String getPlace() {
		return (Utils.isEmpty(place)) ? "" : place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getDn() {
		return (Utils.isEmpty(dn)) ? "" : dn;
	}
	public void setDn(String dn) {
		this.dn = dn;
	}
	public String getEmail() {
		return (Utils.isEmpty(email)) ? "" : email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public Integer getCustomerId() {
		return (customerId != null) ? customerId.intValue() : 0;
	}
	
	/**
	 * Keys match case-insensitively and key must not be null, since the first test calls a method
	 * on it; an unknown key returns null. hd_name returns the full name, not the first name, and
	 * an unset pool id yields "0".
	 */
	public String get(String key) {
		
		if (key.equalsIgnoreCase("hd_user_id_extern") || key.equalsIgnoreCase("hd_login"))
			return getUsername();
		else if (key.equalsIgnoreCase("hd_company"))
			return getCompany();
		else if (key.equalsIgnoreCase("hd_pool_id"))
			return String.valueOf(getPoolId());
		else if (key.equalsIgnoreCase("hd_dn"))
			return getDn();
		else if (key.equalsIgnoreCase("hd_e_mail"))
			return getEmail();
		else if (key.equalsIgnoreCase("hd_firstname"))
			return getFirstname();
		else if (key.equalsIgnoreCase("hd_name"))
			return getFullname();
		else if (key.equalsIgnoreCase("hd_lastname"))
			return getLastname();
		else if (key.equalsIgnoreCase("hd_note"))
			return getNote();
		else if (key.equalsIgnoreCase("hd_phone"))
			return getPhone();
		else if (key.equalsIgnoreCase("hd_authentication"))
			return getAuthentication();
		else
			return null;
			
	}

	
	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public List<String> getKeys() {
		return keys;
	}
	
}
