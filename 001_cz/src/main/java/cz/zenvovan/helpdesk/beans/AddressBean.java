/*
 * Plain holder of one address: every property is a field with a getter and setter pair and no
 * checks, so BeanUtils can copy request values straight in, and compareTo gives the only ordering.
 */
package cz.zenvovan.helpdesk.beans;

/**
 * Address of a company in the address book (filled with BeanUtils from the request).
 */
public class AddressBean implements Comparable {
	/**
	 * The int ids default to 0 until set, and the string fields default to null.
	 */
	int id;
	int companyId;
	String type;
	String street;
	String no;
	String zip;
	String country;
	String www;
	String email;
	String phone;
	String fax;
	String comment;
	String addressIdRef;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getWww() {
		return www;
	}

	public void setWww(String www) {
		this.www = www;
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

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAddressIdRef() {
		return addressIdRef;
	}

	public void setAddressIdRef(String addressIdRef) {
		this.addressIdRef = addressIdRef;
	}

	/**
	 * Addresses are sorted by street and number.
	 */
	public int compareTo(Object o) {
		AddressBean other = (AddressBean) o;
		// Both addresses need a non-null street, and a non-null number when the streets match,
		// because String.compareTo is called on them directly.
		int r = this.getStreet().compareTo(other.getStreet());
		// Numbers compare as text, not as values, so "12" sorts before "9" because '1' is below
		// '9'. Two addresses with the same street and number compare as 0, so a sorted set keeps
		// only one of them.
		return r != 0 ? r : this.getNo().compareTo(other.getNo());
	}
}
