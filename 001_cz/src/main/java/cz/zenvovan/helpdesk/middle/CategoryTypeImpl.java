/*
 * Keeps the type name in metatag 247 and the customer id in metatag 289; the bean builders copy
 * the component id and the name.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.CategoryTypeBean;

public class CategoryTypeImpl extends AbstractComponentImpl implements CategoryType {

    public int getComponentType() {
        return 17;
    }

    public String getName() {
        return getMetatag(247);
    }

    public void setName(String name) {
        setMetatag(247, name);
    }

    public int getCustomerId() {
        return getMetatagAsInt(289);
    }

    public void setCustomerId(int id) {
        setMetatagAsInt(289, id);
    }

    public CategoryTypeBean getAsBean(){
        CategoryTypeBean ctb = new CategoryTypeBean();
        // Any exception while filling the bean, such as one from getComponentId before init, is
        // caught, and the method returns null instead of a partial bean.
        try {
            ctb.setComponentId(getComponentId());
            ctb.setName(getName());
            return ctb;
        }catch (Exception e){

        }
        return null;
    }

    public CategoryTypeBean getAsBean(boolean inherited){
        CategoryTypeBean ctb = new CategoryTypeBean();
        try {
            ctb.setComponentId(getComponentId());
            ctb.setName(getName());
            ctb.setInherited(inherited);
            return ctb;
        }catch (Exception e){

        }
        return null;
    }
}
