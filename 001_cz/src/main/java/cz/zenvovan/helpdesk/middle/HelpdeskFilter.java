package cz.zenvovan.helpdesk.middle;

/**
 * Saved task-list filter component whose properties are metatags.
 * HelpdeskFilterImpl.getFirstItemOfListTasks does more than read its metatag. When the metatag is
 * empty, it falls back to the pool's setting for type 0 and to "comment" for every other type.
 */
public interface HelpdeskFilter
    extends AbstractComponent
{
    /**
     * Returns value of the name metatag
     * @return String value of the name metatag
     */
    public String getName();

    /**
     * Sets value of the name metatag
     * @param name
     */
    public void setName(String name);

    /**
     * Returns value of the feature structure metatag
     * @return String value of the feature structure metatag
     */
    public String getFeatureStructure();

    /**
     * Sets value of the feature structure metatag
     * @param featureStructure
     */
    public void setFeatureStructure(String featureStructure);

    /**
     * Returns value of the condition metatag
     * @return String value of the condition metatag
     */
    public String getCondition();

    /**
     * Sets value of the condition metatag
     * @param condition
     */
    public void setCondition(String condition);

    /**
     * Returns value of the sorting metatag
     * @return String value of the sorting metatag
     */
    public String getSorting();

    /**
     * Sets value of the sorting metatag
     * @param sorting
     */
    public void setSorting(String sorting);

    /**
     * Returns value of the type metatag
     * @return int value of the type metatag
     */
    public int getType();

    /**
     * Sets value of the type metatag
     * @param type
     */
    public void setType(int type);

    /**
     * Returns value of the user metatag
     * @return int value of the user metatag
     */
    public int getUser();

    /**
     * Sets value of the user metatag
     * @param user
     */
    public void setUser(int user);

    /**
     * Returns value of the pool id metatag
     * @return int value of the pool id metatag
     */
    public int getPoolId();

    /**
     * Set metatag value to the pool id metatag
     * @param poolId
     */
    public void setPoolId(int poolId);

    /**
     * Set metatag value of required archiving
     * @param archive 
     */
    public void setArchive(String archive);

    /**
     * Get metatag value of required archiving
     * @return String value of required archiving
     */
    public String getArchive();

    /**
     * Set metatag value first item of lists
     * of tasks
     *
     * @param firstItemOfListTasks
     */
    public void setFirstItemOfListTasks(String firstItemOfListTasks);


    /**
     * Get metatag value first item of lists
     * of tasks
     *
     * @return String firstItemOfListTasks
     */
    public String getFirstItemOfListTasks();
}
