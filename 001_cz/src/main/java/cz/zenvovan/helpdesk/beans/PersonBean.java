/*
 * Plain holder of one person, with a getter and setter pair for each field and no checks, so every
 * property can be copied in by name; compareTo gives the only ordering.
 */
package cz.zenvovan.helpdesk.beans;

/**
 * Person of a company in the address book (filled with BeanUtils from the request).
 */
public class PersonBean implements Comparable {
	/**
	 * The ints default to 0 and the strings to null until set.
	 */
	int id;
	int companyId;
	String title;
	String name;
	String surname;
	String titleAfter;
	String function;
	String gender;
	String phone;
	String fax;
	String mobile;
	String email;
	String comment;
	String personIdRef;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getTitleAfter() {
		return titleAfter;
	}

	public void setTitleAfter(String titleAfter) {
		this.titleAfter = titleAfter;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPersonIdRef() {
		return personIdRef;
	}

	public void setPersonIdRef(String personIdRef) {
		this.personIdRef = personIdRef;
	}

	/**
	 * Persons are sorted by surname and name.
	 */
	public int compareTo(Object o) {
		PersonBean other = (PersonBean) o;
		// The surname, and the name on a tie, must be non-null because String.compareTo is called
		// on them directly; the comparison is case-sensitive, so "Zeman" sorts before "adam"
		// because capitals come first.
		int r = this.getSurname().compareTo(other.getSurname());
		// Two persons with the same surname and name compare as 0, so a sorted set keeps only the
		// first of them, even if their titles or ids differ.
		return r != 0 ? r : this.getName().compareTo(other.getName());
	}
}
