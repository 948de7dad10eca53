/*
 * Declares a link between a category id and an object id with a boolean status, convertible to a
 * CategoryObjectBean with or without an inherited flag.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.CategoryObjectBean;

public interface CategoryObject extends AbstractComponent {
    public int getCategoryId();

    public void setCategoryId(int categoryId);

    public int getObjectId();

    public void setObjectId(int objectId);

    public boolean isStatus();

    public void setStatus(boolean status);

    public CategoryObjectBean getAsBean();

    public CategoryObjectBean getAsBean(boolean inherited);
}
