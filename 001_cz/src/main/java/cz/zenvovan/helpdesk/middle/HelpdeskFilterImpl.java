package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

/**
 * Component type 6. Each property maps to one metatag, and only getFirstItemOfListTasks adds a
 * fallback.
 */
public class HelpdeskFilterImpl
    extends AbstractComponentImpl
    implements HelpdeskFilter
{

    /**
     * @return number of component type in DB
     */
    public int getComponentType()
    {
        return 6;
    }

    /**
     * Returns value of the name metatag
     * @return String value of the name metatag
     */
    public String getName() {
        return getMetatag(200);
    }

    /**
     * Set metatag value to the name metatag
     * @param name
     */
    public void setName(String name) {
        setMetatag(200, name);
    }

    /**
     * Returns value of the feature structure metatag
     * @return String value of the feature structure metatag
     */
    public String getFeatureStructure() {
        return getMetatag(201);
    }

    /**
     * Set metatag value to the feature structure metatag
     * @param featureStructure
     */
    public void setFeatureStructure(String featureStructure) {
        setMetatag(201, featureStructure);
    }

    /**
     * Returns value of the condition metatag
     * @return String value of the condition metatag
     */
    public String getCondition() {
        return getMetatag(209);
    }

    /**
     * Set metatag value of the condition metatag
     * @param condition
     */
    public void setCondition(String condition) {
        setMetatag(209, condition);
    }

    /**
     * Returns value of the sorting metatag
     * @return String value of the sorting metatag
     */
    public String getSorting() {
        return getMetatag(210);
    }

    /**
     * Set metatag value to the sorting metatag
     * @param sorting
     */
    public void setSorting(String sorting) {
        setMetatag(210, sorting);
    }

    /**
     * Returns value of the type metatag
     * @return int value of the type metatag
     */
    public int getType() {
        return getMetatagAsInt(211);
    }

    /**
     * Set metatag value to the type metatag
     * @param type
     */
    public void setType(int type) {
        setMetatagAsInt(211, type);
    }

    /**
     * Returns value of the pool id metatag
     * @return int value of the pool id metatag
     */
    public int getPoolId() {
        return getMetatagAsInt(217);
    }

    /**
     * Set metatag value to the pool id metatag
     * @param poolId
     */
    public void setPoolId(int poolId) {
        setMetatagAsInt(217, poolId);
    }

    /**
     * Set metatag value of required archiving
     * @param archive
     */
    public void setArchive(String archive) {
        // Stored as the raw string, with no conversion or check.
        setMetatag(6003, archive);
    }

    /**
     * Get metatag value of required archiving
     * @return String value of required archiving
     */
    public String getArchive() {
        return getMetatag(6003);
    }

    /**
     * Returns value of the user metatag
     * @return int value of the user metatag
     */
    public int getUser() {
        return getMetatagAsInt(212);
    }

    /**
     * Set metatag value to the user metatag
     * @param user
     */
    public void setUser(int user) {
        setMetatagAsInt(212, user);
    }

    /**
     * Set metatag value of the first item in lists of tasks
     * @param firstItemOfListTasks tag of first value from lists
     */
    public void setFirstItemOfListTasks(String firstItemOfListTasks) {
        setMetatag(6017, firstItemOfListTasks);
    }

    /**
     * Returns value of tag of first item in lists of tasks,
     * falling back to the pool's setting or "comment"
     * @return String value of the first item in lists of tasks
     */
    public String getFirstItemOfListTasks() {
        // Null and "" both count as unset.
        String r = getMetatag(6017);
        if (r == null || r.equals("")){
            // Type 0 filters read the setting of the pool given by getPoolId. Other types get
            // "comment", e.g. an empty metatag on a type 3 filter returns "comment".
            if (getType() == 0) {
                r = TaskpoolLowLevelDomain.getInstance().getJobpools().
                        getSmallJobpool(getPoolId(), true).getFirstItemOfListTasks();
            } else {
                r = "comment";
            }
        }
        return r;
    }
}
