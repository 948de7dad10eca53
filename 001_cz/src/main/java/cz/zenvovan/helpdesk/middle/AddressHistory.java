/*
 * Declares a record of one change: the object and metatag that changed, the new value as a string,
 * and who changed it, given as a changer id plus a type that the CHANGEDBYTYPE_ constants
 * enumerate.
 */
package cz.zenvovan.helpdesk.middle;

public interface AddressHistory extends AbstractComponent {

    /**
     * = 1
     */
    public static final int CHANGEDBYTYPE_HELPDESK = 1;
    /**
     * = 2
     */
    public static final int CHANGEDBYTYPE_USER = 2;
    /**
     * = 3
     */
    public static final int CHANGEDBYTYPE_LDAP = 3;

    public int getObjectId();

    public void setObjectId(int objectId);

    public int getMetatagId();

    public void setMetatagId(int metatagId);

    public int getChangedByType();

    public void setChangedByType(int changedByType);

    public int getChangedById();

    public void setChangedById(int changedById);

    public String getNewValue();

    public void setNewValue(String newValue);
}
