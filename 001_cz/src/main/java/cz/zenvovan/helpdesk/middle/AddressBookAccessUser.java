/*
 * Declares a per-user counterpart of the pool access record: a user id plus four int access values
 * for read, create, edit and delete, convertible to an AddressBookAccessUserBean.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.AddressBookAccessUserBean;

public interface AddressBookAccessUser extends AbstractComponent {

    public int getUserId();

    public void setUserId(int userId);

    //default access for this pool

    public int getAccRead();

    public void setAccRead(int acc);

    public int getAccCreate();

    public void setAccCreate(int acc);

    public int getAccEdit();

    public void setAccEdit(int acc);

    public int getAccDelete();

    public void setAccDelete(int acc);

    public AddressBookAccessUserBean getAsBean();
}
