package cz.zenvovan.helpdesk.middle;

import java.util.Collection;

/**
 * An ABC record, with condition, action, customer, tasks, custom fields, language, active flag and
 * comment type. The implementation reads and writes each of these through the metatag accessors of
 * AbstractComponent.
 */
public interface AbcComponent extends AbstractComponent {

    /**
     * = 0
     */
    public static final int COMMENT_TYPE_PUBLIC = 0;
    /**
     * = 1
     */
    public static final int COMMENT_TYPE_UNPUBLIC_CUSTOMERS = 1;
    /**
     * = 2
     */
    public static final int COMMENT_TYPE_UNPUBLIC_IMPLEMENTERS = 2;

    /**
     * Set true if this is a new record
     */
    public void setNew(boolean n);

    /**
     * The implementation keeps this flag in a plain field, not in a metatag. Because store()
     * writes only the metatag contents, the flag is not persisted.
     */
    public boolean isNew();

    /**
     * Get condition
     *
     * @return Condition
     */
    public String getCondition();

    /**
     * Get action
     *
     * @return Action
     */
    public String getAction();

    /**
     * Get a customer id
     *
     * @return Customer id
     */
    public int getCustomer();

    /**
     * Set a condition
     *
     * @param s Condition
     */
    public void setCondition(String s);

    /**
     * Set an action
     *
     * @param s Action
     */
    public void setAction(String s);

    /**
     * Set a customer id
     *
     * @param id Customer id
     */
    public void setCustomer(int id);

    /**
     * Get name
     *
     * @return Name
     */
    public String getName();

    /**
     * Set name
     *
     * @param s Name
     */
    public void setName(String s);

    /**
     * List of tasks
     *
     * @return List of tasks
     * @see #setTasks(Collection)
     */
    public Collection getTasks();

    /**
     * List of tasks
     *
     * @param coll List of tasks
     * @see #getTasks()
     */
    public void setTasks(Collection coll);

    /**
     * Get Custom metatag
     *
     * @param index
     * @return Custom
     */
    public String getCustom(int index);


    /**
     * Set Custom metatag
     *
     * @param index
     * @param s
     */
    public void setCustom(int index, String s);

    /**
     * Set language id for that article
     *
     * @param langId Language ID
     */
    public void setLangId(int langId);

    /**
     * Get language id
     *
     * @return Language ID
     */
    public int getLangId();

    /**
     * @param active Is this ABC active
     */
    public void setActive(boolean active);
    /**
     * @return true if record is active, otherwise false
     */
    public boolean isActive();

    /**
     * Get comment type
     *
     * @return COMMENT_TYPE_ constant
     * @see #setCommentType(int)
     */
    public int getCommentType();

    /**
     * Set comment type
     *
     * @param type COMMENT_TYPE_ constant
     * @see #getCommentType()
     */
    public void setCommentType(int type);

}
