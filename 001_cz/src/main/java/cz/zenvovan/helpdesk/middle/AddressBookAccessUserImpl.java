/*
 * Stores the user access record in metatags: the user id in 296, read, create and edit in 297 to
 * 299, and delete in 314, each read and written as an int, where an unset value reads as 0.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.AddressBookAccessUserBean;

public class AddressBookAccessUserImpl extends AbstractComponentImpl implements AddressBookAccessUser {

    public int getComponentType() {
        return 26;
    }

    public int getUserId() {
        return getMetatagAsInt(296);
    }

    public void setUserId(int userId) {
        setMetatagAsInt(296, userId);
    }

    public int getAccRead() {
        return getMetatagAsInt(297);
    }

    public void setAccRead(int acc) {
        setMetatagAsInt(297, acc);
    }

    public int getAccCreate() {
        return getMetatagAsInt(298);
    }

    public void setAccCreate(int acc) {
        setMetatagAsInt(298, acc);
    }

    public int getAccEdit() {
        return getMetatagAsInt(299);
    }

    public void setAccEdit(int acc) {
        setMetatagAsInt(299, acc);
    }

    public int getAccDelete() {
        return getMetatagAsInt(314);
    }

    public void setAccDelete(int acc) {
        setMetatagAsInt(314, acc);
    }

    /**
     * Builds a fresh bean holding the user id and the four access values, each read again from the
     * metatags.
     */
    public AddressBookAccessUserBean getAsBean() {
        AddressBookAccessUserBean bean = new AddressBookAccessUserBean();
        bean.setUserId(this.getUserId());
        bean.setAccCreate(this.getAccCreate());
        bean.setAccRead(this.getAccRead());
        bean.setAccDelete(this.getAccDelete());
        bean.setAccEdit(this.getAccEdit());
        return bean;
    }
}
