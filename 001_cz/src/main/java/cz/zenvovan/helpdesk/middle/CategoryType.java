/*
 * Declares a named category type belonging to a customer id, convertible to a CategoryTypeBean
 * with or without an inherited flag.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.CategoryTypeBean;

public interface CategoryType extends AbstractComponent {

    public String getName();

    public void setName(String name);

    public int getCustomerId();

    public void setCustomerId(int customerId);

    public CategoryTypeBean getAsBean();

    public CategoryTypeBean getAsBean(boolean inherited);

}
