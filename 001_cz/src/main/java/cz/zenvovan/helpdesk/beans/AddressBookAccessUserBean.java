/*
 * Holds the same four int values as the role bean, accRead, accCreate, accEdit and accDelete,
 * against a single userId instead of a pool and role pair. No setter checks its argument.
 */
package cz.zenvovan.helpdesk.beans;

public class AddressBookAccessUserBean {
	int userId;
	int accRead;
	int accCreate;
	int accEdit;
	int accDelete;

	public int getAccCreate() {
		return accCreate;
	}
	public int getAccDelete() {
		return accDelete;
	}
	public int getAccRead() {
		return accRead;
	}
	public int getAccEdit() {
		return accEdit;
	}
	public void setAccCreate(int i) {
		accCreate = i;
	}
	public void setAccDelete(int i) {
		accDelete = i;
	}
	public void setAccRead(int i) {
		accRead = i;
	}
	public void setAccEdit(int accUpdate) {
		this.accEdit = accUpdate;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

}
