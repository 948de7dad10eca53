package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.PersonBean;

/**
 * A component to represent one person. 
 */
public interface Person extends AbstractComponent {

	/**
	 * Returns standard title attribute (Mr., Dr., etc) of this person.
	 * 
	 * @return standard title attribute (Mr., Dr., etc)
	 */
	public String getTitle();

	/**
	 * Sets standard title attribute of this person.
	 * 
	 * @param title standard title attribute (Mr., Dr., etc)
	 */
	public void setTitle(String title);

	/**
	 * Returns name of this person.
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * Sets name of this person.
	 * 
	 * @param name
	 *            the name
	 */
	public void setName(String name);

	/**
	 * Returns surname of this person.
	 * 
	 * @return the surname
	 */
	public String getSurname();

	/**
	 * Sets surname of this person.
	 * 
	 * @param surname
	 *            the surname
	 */
	public void setSurname(String surname);

	/**
	 * Returns title after surname of this person.
	 * 
	 * @return the title after surname
	 */
	public String getTitleAfter();

	/**
	 * Sets title after surname of this person.
	 * 
	 * @param titleAfter
	 *            title after surname
	 */
	public void setTitleAfter(String titleAfter);

	/**
	 * Returns job function of this person.
	 * 
	 * @return the function
	 */
	public String getFunction();

	/**
	 * Sets job function of this person.
	 * 
	 * @param function
	 *            the function
	 */
	public void setFunction(String function);

	/**
	 * Returns gender of this person.
	 * 
	 * @return gender of this person
	 */
	public String getGender();

	/**
	 * Sets gender of this person.
	 * 
	 * @param gender gender of this person
	 */
	public void setGender(String gender);

	/**
	 * Returns the phone of this person.
	 * 
	 * @return the phone
	 */
	public String getPhone();

	/**
	 * Sets the phone of this person.
	 * 
	 * @param phone
	 *            the phone
	 */
	public void setPhone(String phone);

	/**
	 * Returns the fax of this person.
	 * 
	 * @return the fax
	 */
	public String getFax();

	/**
	 * Sets the fax of this person.
	 * 
	 * @param fax
	 *            the fax
	 */
	public void setFax(String fax);

	/**
	 * Returns the mobile.
	 * 
	 * @return the mobile
	 */
	public String getMobile();

	/**
	 * Sets the mobile.
	 * 
	 * @param mobile
	 *            the mobile
	 */
	public void setMobile(String mobile);

	/**
	 * Returns the email.
	 * 
	 * @return the email
	 */
	public String getEmail();

	/**
	 * Sets the email.
	 * 
	 * @param email the email
	 */
	public void setEmail(String email);

	/**
	 * Returns the comment.
	 * 
	 * @return the comment
	 */
	public String getComment();

	/**
	 * Sets the comment.
	 * 
	 * @param comment the comment
	 */
	public void setComment(String comment);
	
	/**
	 * Returns the person id reference.
	 * 
	 * @return the person ID
	 */
	public String getPersonIdRef();

	/**
	 * Sets the person id reference.
	 */
	public void setPersonIdRef(String personIdRef);

	/**
	 * Returns the company id.
	 * 
	 * @return the company id
	 */
	public int getCompanyId();

	/**
	 * Sets the company id.
	 * 
	 * @param companyId
	 *            the company id
	 */
	public void setCompanyId(int companyId);

	/**
	 * Returns the address id.
	 * 
	 * @return the address id
	 */
	public int getAddressId();

	/**
	 * Sets the address id.
	 * 
	 * @param addressId the address id to set
	 */
	public void setAddressId(int addressId);
	
	/**
	 * Returns the person's values copied into a PersonBean. In PersonImpl, the bean carries
	 * neither the company id nor the address id.
	 */
	public PersonBean getAsBean();
}
