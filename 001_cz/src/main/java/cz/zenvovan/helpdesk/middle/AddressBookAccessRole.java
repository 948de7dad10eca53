/*
 * Declares a component linking a pool id and a role id to four int access values, for reading,
 * creating, editing and deleting, convertible to an AddressBookAccessRoleBean.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.AddressBookAccessRoleBean;

public interface AddressBookAccessRole extends AbstractComponent {

    public int getPoolId();

    public void setPoolId(int poolId);

    public int getRoleId();

    public void setRoleId(int roleId);

    //default access for this pool

    public int getAccRead();

    public void setAccRead(int acc);

    public int getAccCreate();

    public void setAccCreate(int acc);

    public int getAccEdit();

    public void setAccEdit(int acc);

    public int getAccDelete();

    public void setAccDelete(int acc);

    public AddressBookAccessRoleBean getAsBean();

}
