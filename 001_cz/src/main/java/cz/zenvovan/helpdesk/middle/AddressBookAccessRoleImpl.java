/*
 * Implements the pool and role access record on top of metatag storage: the pool and role ids sit
 * in metatags 290 and 291, and the read, create, edit and delete values in 292 to 295, all going
 * through the int helpers.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.AddressBookAccessRoleBean;

public class AddressBookAccessRoleImpl extends AbstractComponentImpl implements AddressBookAccessRole {

    public int getComponentType() {
        return 25;
    }

    public int getPoolId() {
        return getMetatagAsInt(290);
    }

    public void setPoolId(int poolId) {
        setMetatagAsInt(290, poolId);
    }

    public int getRoleId() {
        return getMetatagAsInt(291);
    }

    public void setRoleId(int roleId) {
        setMetatagAsInt(291, roleId);
    }

    public int getAccRead() {
        // An unset metatag reads as 0, and non-numeric text throws NumberFormatException.
        return getMetatagAsInt(292);
    }

    public void setAccRead(int acc) {
        setMetatagAsInt(292, acc);
    }

    public int getAccCreate() {
        return getMetatagAsInt(293);
    }

    public void setAccCreate(int acc) {
        setMetatagAsInt(293, acc);
    }

    public int getAccEdit() {
        return getMetatagAsInt(294);
    }

    public void setAccEdit(int acc) {
        setMetatagAsInt(294, acc);
    }

    public int getAccDelete() {
        return getMetatagAsInt(295);
    }

    public void setAccDelete(int acc) {
        setMetatagAsInt(295, acc);
    }

    /**
     * Copies the pool, role and four access values into a new bean on every call, so later changes
     * to the bean don't reach this component.
     */
    public AddressBookAccessRoleBean getAsBean(){
        AddressBookAccessRoleBean bean = new AddressBookAccessRoleBean();
        bean.setPoolId(this.getPoolId());
        bean.setRoleId(this.getRoleId());
        bean.setAccCreate(this.getAccCreate());
        bean.setAccRead(this.getAccRead());
        bean.setAccDelete(this.getAccDelete());
        bean.setAccEdit(this.getAccEdit());
        return bean;
    }
}
