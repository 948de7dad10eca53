/*
 * Holds one company's name, number, VAT id, comment, customer reference, categories collection and
 * person and address counts. All accessors are plain and unchecked, and compareTo lets a sorted
 * collection order companies by name.
 */
package cz.zenvovan.helpdesk.beans;

import java.util.Collection;

public class CompanyBean implements Comparable {
	int id;
	String name;
	String companyNumber;
	String vatId;
	String comment;
	String customerIdRef;
	Collection categories;

	int personCount;
	int addressCount;

	public String getComment() {
		return comment;
	}

	public String getCompanyNumber() {
		return companyNumber;
	}

	public void setComment(String string) {
		comment = string;
	}

	public void setCompanyNumber(String string) {
		companyNumber = string;
	}

	public String getCustomerIdRef() {
		return customerIdRef;
	}

	public void setCustomerIdRef(String string) {
		customerIdRef = string;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int i) {
		id = i;
	}

	public void setName(String string) {
		name = string;
	}

	public String getVatId() {
		return vatId;
	}

	public void setVatId(String string) {
		vatId = string;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Ordering uses String.compareTo on the names, so it is case-sensitive and by char code:
		// "Zeta" sorts before "alpha". The argument must be a CompanyBean and both names must be
		// set, or the cast or the call throws.
		CompanyBean other = (CompanyBean) o;
		return this.getName().compareTo(other.getName());
	}

	public Collection getCategories() {
		return categories;
	}

	public void setCategories(Collection collection) {
		categories = collection;
	}

	public int getAddressCount() {
		return addressCount;
	}

	public void setAddressCount(int i) {
		addressCount = i;
	}

	public int getPersonCount() {
		return personCount;
	}

	public void setPersonCount(int i) {
		personCount = i;
	}

}
