/*
 * Keeps the change record in metatags 251 to 255: object id, metatag id, changer type and changer
 * id as ints, then the new value as a string.
 */
package cz.zenvovan.helpdesk.middle;

public class AddressHistoryImpl extends AbstractComponentImpl implements AddressHistory {
    @Override
    public int getComponentType() {
        return 20;
    }

    public int getObjectId() {
        return getMetatagAsInt(251);
    }

    public void setObjectId(int objectId) {
        setMetatagAsInt(251, objectId);
    }

    public int getMetatagId() {
        return getMetatagAsInt(252);
    }

    public void setMetatagId(int metatagId) {
        setMetatagAsInt(252, metatagId);
    }

    public int getChangedByType() {
        // Returns 0 when unset, which matches none of the CHANGEDBYTYPE_ constants.
        return getMetatagAsInt(253);
    }

    public void setChangedByType(int changedByType) {
        setMetatagAsInt(253, changedByType);
    }

    public int getChangedById() {
        return getMetatagAsInt(254);
    }

    public void setChangedById(int changedById) {
        setMetatagAsInt(254, changedById);
    }

    public String getNewValue() {
        // An unset value comes back as an empty string, not null.
        return getMetatag(255);
    }

    public void setNewValue(String newValue) {
        setMetatag(255, newValue);
    }
}
