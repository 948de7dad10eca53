/*
 * Keeps the company's string fields in metatags 259 to 263 and its int customer id in metatag 324,
 * all through the base class's checked accessors.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.CompanyBean;

public class CompanyImpl extends AbstractComponentImpl implements Company {

    public int getComponentType() {
        return 21;
    }

    public String getName() {
        return getMetatag(259);
    }

    public void setName(String name) {
        setMetatag(259, name);
    }

    public String getCompanyNumber() {
        return getMetatag(260);
    }

    public void setCompanyNumber(String companyNumber) {
        setMetatag(260, companyNumber);
    }

    public String getVatId() {
        return getMetatag(261);
    }

    public void setVatId(String vatId) {
        setMetatag(261, vatId);
    }

    public String getComment() {
        return getMetatag(262);
    }

    public void setComment(String comment) {
        setMetatag(262, comment);
    }

    public String getCustomerIdRef() {
        return getMetatag(263);
    }

    public void setCustomerIdRef(String customerIdRef) {
        setMetatag(263, customerIdRef);
    }

    public int getCustomerId() {
        // Unset reads as 0; non-numeric text throws NumberFormatException from Integer.parseInt.
        return getMetatagAsInt(324);
    }

    public void setCustomerId(int customerId) {
        setMetatagAsInt(324, customerId);
    }

    /**
     * Builds a new CompanyBean on each call from the five string getters and the component id.
     */
    public CompanyBean getAsBean(){
        CompanyBean cb = new CompanyBean();
        cb.setComment(this.getComment());
        cb.setCompanyNumber(this.getCompanyNumber());
        cb.setCustomerIdRef(this.getCustomerIdRef());
        cb.setId(getComponentId());
        cb.setName(this.getName());
        cb.setVatId(this.getVatId());
        return cb;
    }


}
