/*
 * Declares a company component with name, company number, VAT id, comment and customer reference
 * as strings, an int customer id, and conversion to a CompanyBean.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.CompanyBean;

public interface Company extends AbstractComponent {
    public String getName();

    public void setName(String name);

    public String getCompanyNumber();

    public void setCompanyNumber(String companyNumber);

    public String getVatId();

    public void setVatId(String vatId);

    public String getComment();

    public void setComment(String comment);

    public String getCustomerIdRef();

    public void setCustomerIdRef(String customerIdRef);

    public int getCustomerId();

    public void setCustomerId(int customerId);

    public CompanyBean getAsBean();
}
