/*
 * Stores the category link in metatags 248 to 250, with the status flag kept as 1 or 0 in metatag
 * 250.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.CategoryObjectBean;

public class CategoryObjectImpl extends AbstractComponentImpl implements CategoryObject {

    public int getComponentType() {
        return 18;
    }

    public int getCategoryId() {
        return getMetatagAsInt(248);
    }

    public void setCategoryId(int categoryId) {
        setMetatagAsInt(248, categoryId);
    }

    public int getObjectId() {
        return getMetatagAsInt(249);
    }

    public void setObjectId(int objectId) {
        setMetatagAsInt(249, objectId);
    }

    public boolean isStatus() {
        // Any non-zero stored number reads as true, and an unset one as false.
        return getMetatagAsInt(250) != 0;
    }

    public void setStatus(boolean status) {
        setMetatagAsInt(250, status ? 1 : 0);
    }

    public CategoryObjectBean getAsBean(){
        CategoryObjectBean cob = new CategoryObjectBean();
        cob.setComponentId(getComponentId());
        cob.setObjectId(getObjectId());
        cob.setStatus(isStatus());
        return cob;
    }

    /**
     * Fills the same fields as getAsBean() and then marks the bean inherited or not, as given.
     */
    public CategoryObjectBean getAsBean(boolean inherited){
        CategoryObjectBean cob = new CategoryObjectBean();
        cob.setComponentId(getComponentId());
        cob.setObjectId(getObjectId());
        cob.setStatus(isStatus());
        cob.setInherited(inherited);
        return cob;
    }
}
