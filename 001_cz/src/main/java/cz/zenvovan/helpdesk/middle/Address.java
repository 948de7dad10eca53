/*
 * Declares an address component with string accessors for type, street, number, zip, country, web,
 * e-mail, phone, fax, comment and an address reference, plus an int company id, and getAsBean to
 * copy the values into an AddressBean.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.AddressBean;

public interface Address extends AbstractComponent {
    public String getType();

    public void setType(String type);

    public String getStreet();

    public void setStreet(String street);

    public String getNo();

    public void setNo(String no);

    public String getZip();

    public void setZip(String zip);

    public String getCountry();

    public void setCountry(String country);

    public String getWww();

    public void setWww(String www);

    public String getEmail();

    public void setEmail(String email);

    public String getPhone();

    public void setPhone(String phone);

    public String getFax();

    public void setFax(String fax);

    public String getComment();

    public void setComment(String comment);

    public int getCompanyId();

    public void setCompanyId(int companyId);

    public String getAddressIdRef();

    public void setAddressIdRef(String addressIdRef);

    /**
     * The implementation in this document also sets the bean id from getComponentId.
     */
    public AddressBean getAsBean();
}
