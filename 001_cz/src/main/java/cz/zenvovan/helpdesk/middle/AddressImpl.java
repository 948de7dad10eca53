/*
 * Maps each address field to its own metatag, 264 to 275, in the order type, street, number, zip,
 * country, web, e-mail, phone, fax, comment, company id and address reference. Every field is a
 * string except the company id, which goes through the int helpers.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.AddressBean;

public class AddressImpl extends AbstractComponentImpl implements Address {

    public int getComponentType() {
        return 22;
    }

    public String getType() {
        // Unset or unregistered fields read as an empty string, never null.
        return getMetatag(264);
    }

    public void setType(String type) {
        setMetatag(264, type);
    }

    public String getStreet() {
        return getMetatag(265);
    }

    public void setStreet(String street) {
        setMetatag(265, street);
    }

    public String getNo() {
        return getMetatag(266);
    }

    public void setNo(String no) {
        setMetatag(266, no);
    }

    public String getZip() {
        return getMetatag(267);
    }

    public void setZip(String zip) {
        setMetatag(267, zip);
    }

    public String getCountry() {
        return getMetatag(268);
    }

    public void setCountry(String country) {
        setMetatag(268, country);
    }

    public String getWww() {
        return getMetatag(269);
    }

    public void setWww(String www) {
        setMetatag(269, www);
    }

    public String getEmail() {
        return getMetatag(270);
    }

    public void setEmail(String email) {
        setMetatag(270, email);
    }

    public String getPhone() {
        return getMetatag(271);
    }

    public void setPhone(String phone) {
        setMetatag(271, phone);
    }

    public String getFax() {
        return getMetatag(272);
    }

    public void setFax(String fax) {
        setMetatag(272, fax);
    }

    public String getComment() {
        return getMetatag(273);
    }

    public void setComment(String comment) {
        setMetatag(273, comment);
    }

    public int getCompanyId() {
        // Reads 0 when unset; a stored value that isn't an integer makes this throw
        // NumberFormatException.
        return getMetatagAsInt(274);
    }

    public void setCompanyId(int companyId) {
        setMetatagAsInt(274, companyId);
    }

    public String getAddressIdRef() {
        return getMetatag(275);
    }

    public void setAddressIdRef(String addressIdRef) {
        setMetatag(275, addressIdRef);
    }

    /**
     * Builds a new AddressBean on each call from eleven string getters and sets its id from
     * getComponentId, which requires init to have bound the component.
     */
    public AddressBean getAsBean() {
        AddressBean ab = new AddressBean();
        ab.setAddressIdRef(this.getAddressIdRef());
        ab.setComment(this.getComment());
        ab.setCountry(this.getCountry());
        ab.setEmail(this.getEmail());
        ab.setFax(this.getFax());
        ab.setNo(this.getNo());
        ab.setStreet(this.getStreet());
        ab.setPhone(this.getPhone());
        ab.setType(this.getType());
        ab.setWww(this.getWww());
        ab.setZip(this.getZip());
        ab.setId(this.getComponentId());
        return ab;
    }
}
