package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.util.DynamicString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each property maps to a fixed metatag id. A set on an id outside this type's metatag set is
 * dropped with a console message. A get on such an id returns "".
 */
public class AbcComponentImpl extends AbstractComponentImpl implements AbcComponent {


    /**
     * Held only in memory. It is not part of the contents map, so a component rebuilt from storage
     * starts with false.
     */
    protected boolean neww = false;


    /**
     * Return componentType used in Component Manager
     *
     * @return component type of ABC component
     */
    public int getComponentType() {
        // Metatag checks in the base class use component.getTypeId(), not this value.
        return 24;
    }

    public void setNew(boolean n) {
        neww = n;
    }

    public boolean isNew() {
        return neww;
    }

    /**
     * Get condition
     *
     * @return condition
     * @see AbcComponent#setCondition(String)
     */
    public String getCondition() {
        return getMetatag(240);
    }

    /**
     * Get actions
     *
     * @return actions
     * @see AbcComponent#setAction(String)
     */
    public String getAction() {
        return getMetatag(241);
    }

    /**
     * Get name
     *
     * @return name
     * @see AbcComponent#setName(String)
     */
    public String getName() {
        return getMetatag(242);
    }

    /**
     * Get customer
     *
     * @return customer id
     * @see AbcComponent#setCustomer(int)
     */
    public int getCustomer() {
        return getMetatagAsInt(239);
    }

    /**
     * Set condition
     *
     * @param s condition
     * @see AbcComponent#getCondition()
     */
    public void setCondition(String s) {
        setMetatag(240, s);
    }

    /**
     * Set actions
     *
     * @param s actions
     * @see AbcComponent#getAction()
     */
    public void setAction(String s) {
        setMetatag(241, s);
    }

    /**
     * Set name
     *
     * @param s name
     * @see AbcComponent#getName()
     */
    public void setName(String s) {
        setMetatag(242, s);
    }

    /**
     * Set customer
     *
     * @param id customer id
     * @see AbcComponent#getCustomer()
     */
    public void setCustomer(int id) {
        setMetatagAsInt(239, id);
    }

    /**
     * Get task codes
     *
     * @return Collection of tasks
     * @see AbcComponent#setTasks(java.util.Collection)
     */
    public Collection getTasks() {
        // Reverses setTasks through DynamicString's list encoding of metatag 243.
        return cz.zenvovan.util.DynamicString.explodeList(getMetatag(243));
    }

    /**
     * Set task codes
     *
     * @param coll
     * @see AbcComponent#getTasks()
     */
    public void setTasks(Collection coll) {
        // Copied into a List because implodeList takes a List. A null collection throws
        // NullPointerException at addAll.
        List list = new ArrayList();
        list.addAll(coll);
        setMetatag(243, DynamicString.implodeList(list));
    }

    // custom metatags are numbered consecutively from 244
    public String getCustom(int index) {
        // There is no range check. For example, index 3 reads metatag 247, and an id outside this
        // type's set gives "" and a console message.
        return getMetatag(244 + index);
    }


    public void setCustom(int index, String s) {
        setMetatag(244 + index, s);
    }

    /**
     * Set language id for that article
     *
     * @param langId
     * @see #getLangId()
     */
    public void setLangId(int langId) {
        setMetatagAsInt(326, langId);
    }

    /**
     * Get language id
     *
     * @return id
     * @see #setLangId(int)
     */
    public int getLangId() {
        return getMetatagAsInt(326);
    }

    // the stored flag marks deletion: 0 means active
    public boolean isActive() {
        // A missing value reads as 0, so a record without the flag counts as active.
        return getMetatagAsInt(6029) == 0;
    }

    public void setActive(boolean active) {
        setMetatagAsInt(6029, active ? 0 : 1);
    }

    /**
     * Get the comment type
     *
     * @return comment type
     */
    public int getCommentType() {
        // Returns 0, the COMMENT_TYPE_PUBLIC value, when the metatag is unset.
        return getMetatagAsInt(6030);
    }

    /**
     * Set the comment type
     *
     * @param type
     */
    public void setCommentType(int type) {
        // Any int is stored as given; it is not checked against the COMMENT_TYPE_ constants.
        setMetatagAsInt(6030, type);
    }

}
