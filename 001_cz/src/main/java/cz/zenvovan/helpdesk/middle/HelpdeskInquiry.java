package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;

import java.util.List;
import java.util.Map;

/**
 * Inquiries order by metatag 53, highest first. The values map is keyed by field id.
 */
@Deprecated
public interface HelpdeskInquiry
    extends AbstractComponent, Comparable
{
    /**
     * Get metatag value of dynamic field values
     *
     * @return RecordSet
     */
    public RecordSet getValuesDynField();

    /**
     * Set metatag value of dynamic field values
     *
     * @param values
     */
    public void setValuesDynField(RecordSet values);

    /**
     * Save values of dynamic field and create their history states
     *
     * @param creator
     * @param jobId
     * @return list of history states
     */
    public List saveValuesDynField(User creator, int jobId);

    /**
     * Load values of dynamic field
     *
     */
    public void loadValuesDynField();

    /**
     * Set value to field
     *
     * @param field
     * @param value
     */
    public void setValueDynField(int field, String value);

    /**
     * get value of dynamic field
     *
     * @return Map dynamic field values as a map (field id, value)
     */
    public Map getValuesDynFieldMap();

    /**
     * set values of a dynamic field
     *
     * @param values
     */
    public void setValuesDynFieldMap(Map values);

    /**
     * compares two inquiries
     *
     * @param s
     * @return comparison result
     */
    public int compareTo(Object s);
    
    /**
     * Returns object of Job to which belongs {@link HelpdeskInquiry}
     * @return Job
     */
    public Job getJob();
}
