/*
 * Stores each person attribute as a metatag of the component under a fixed numeric key, using the
 * inherited getMetatag and setMetatag for strings and the int variants for the company and address
 * ids. Each getter and its setter must use the same key, or a value written could not be read
 * back. getAsBean gathers the string attributes and the component id into a PersonBean.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.PersonBean;

public class PersonImpl extends AbstractComponentImpl implements Person {
	public PersonImpl() {
		super();
	}
	
	/**
	 * Fixed type code returned for this component class.
	 */
	public int getComponentType() {
		return 23;
	}

	public String getTitle() {
		return getMetatag(276);
	}
	
	public void setTitle(String title) {
		setMetatag(276, title);
	}
	
	public String getName() {
		return getMetatag(277);
	}
	
	public void setName(String name) {
		setMetatag(277, name);
	}
	
	public String getSurname() {
		return getMetatag(278);
	}
	
	public void setSurname(String surname) {
		setMetatag(278, surname);
	}
	
	public String getTitleAfter() {
		return getMetatag(279);
	}
	
	public void setTitleAfter(String titleAfter) {
		setMetatag(279, titleAfter);
	}
	
	public String getFunction() {
		return getMetatag(280);
	}
	
	public void setFunction(String function) {
		setMetatag(280, function);
	}
	
	public String getGender() {
		return getMetatag(281);
	}
	
	public void setGender(String gender) {
		setMetatag(281, gender);
	}
	
	public String getPhone() {
		return getMetatag(282);
	}
	
	public void setPhone(String phone) {
		setMetatag(282, phone);
	}
	
	public String getFax() {
		return getMetatag(283);
	}
	
	public void setFax(String fax) {
		setMetatag(283, fax);
	}
	
	public String getMobile() {
		return getMetatag(285);
	}
	
	public void setMobile(String mobile) {
		setMetatag(285, mobile);
	}
	
	public String getEmail() {
		return getMetatag(284);
	}
	
	public void setEmail(String email) {
		setMetatag(284, email);
	}
	
	public String getComment() {
		return getMetatag(286);
	}
	
	public void setComment(String comment) {
		setMetatag(286, comment);
	}
	
	public String getPersonIdRef() {
		return getMetatag(287);
	}

	public void setPersonIdRef(String personIdRef) {
		setMetatag(287, personIdRef);
	}

	/**
	 * The company id is kept through the int metatag accessors, not as a string like the other
	 * attributes.
	 */
	public int getCompanyId() {
		return getMetatagAsInt(288);
	}
	
	public void setCompanyId(int companyId) {
		setMetatagAsInt(288, companyId);
	}

	public int getAddressId() {
		return getMetatagAsInt(325);
	}
	
	public void setAddressId(int addressId) {
		setMetatagAsInt(325, addressId);
	}
	
	/**
	 * Copies the component id and every string attribute into a new PersonBean; the bean gets no
	 * company or address id from this method.
	 */
	public PersonBean getAsBean() {
		PersonBean pb = new PersonBean();
		pb.setComment(getComment());
		pb.setEmail(getEmail());
		pb.setFax(getFax());
		pb.setFunction(getFunction());
		pb.setGender(getGender());
		pb.setId(getComponentId());
		pb.setMobile(getMobile());
		pb.setName(getName());
		pb.setPersonIdRef(getPersonIdRef());
		pb.setPhone(getPhone());
		pb.setSurname(getSurname());
		pb.setTitle(getTitle());
		pb.setTitleAfter(getTitleAfter());
		return pb;
	}
}
