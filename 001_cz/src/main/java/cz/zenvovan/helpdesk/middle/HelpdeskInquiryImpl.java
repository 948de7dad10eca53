/*
 * Keeps a job's dynamic field values as a map from Integer field id to value, loaded from the
 * DynamicFields service keyed by metatag 53. saveValuesDynField compares the pending map with the
 * stored values and, for each new or changed field, writes an insert or update through
 * DynamicFields by reflection, returning the matching history states. Inquiries sort by metatag 53
 * in descending order. Virtual tag 7000 gives the days to the job's deadline and needs hoist to
 * have set the job first.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.jobpool.beans.DynamicFieldValue;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.DynamicFields;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.Datum;
import cz.zenvovan.util.DatumTime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class HelpdeskInquiryImpl
        extends AbstractComponentImpl
        implements HelpdeskInquiry {

    /**
     * setValuesDynFieldMap stores the caller's map itself without copying, so later changes
     * through either reference affect both; a map that is not a HashMap throws ClassCastException
     * there.
     */
    protected HashMap values;
    private ComponentBuilder builder = null;
    protected Job job;

    public HelpdeskInquiryImpl() {
        this.values = new HashMap();
        builder = HelpdeskFactory.newInstance().getComponentBuilder();
    }

    /**
     * @return number of component type in DB
     */
    public int getComponentType() {
        return 3;
    }

    /**
     * get metatag value of dynamic field values
     *
     * @return RecordSet
     */
    public RecordSet getValuesDynField() {
        return getMetatagAsRecordSet(242);
    }

    /**
     * set metatag value of dynamic field values
     *
     * @param values
     */
    public void setValuesDynField(RecordSet values) {
        setMetatagAsRecordSet(242, values);
    }

    /**
     * Save values of dynamic field
     *
     * @param creator
     * @param jobId
     * @return list of history states
     */
    public List saveValuesDynField(User creator, int jobId) {
        List<HistoryState> historyOfDynamicField = new ArrayList<HistoryState>();

        DynamicFields dynField = TaskpoolLowLevelDomain.getInstance().getDynamicFields();
        // The pending values are set aside while values is reloaded from storage so the two can be
        // compared; after the loop values holds the stored entries overlaid with each pending
        // value that was processed without error.
        Map newValues = values;
        values = new HashMap(dynField.getDynamicFieldAsMap(getMetatagAsInt(53)));
        // An empty stored map means nothing is saved yet, so every non-empty pending value becomes
        // an insert.
        boolean newRecord = values.size() == 0;
        Set keySet = newValues.keySet();
        synchronized (keySet) {
            for (Object aKeySet : keySet) {
                try {
                    Integer field = (Integer) aKeySet;
                    // String.valueOf turns a null map value into the text "null", which is not
                    // empty and so is still written.
                    String value = String.valueOf(newValues.get(field));
                    HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(field.intValue());
                    if (newRecord) {
                        if (value.length() != 0) {
                            // hodnota "neni" u typu 1 a 2 je prazdna a nezapisuje se
                            if (!(hdf.getType() == 1 || hdf.getType() == 2) || !(value.equals("neni"))) {
                                historyOfDynamicField.add(addHistoryState("insert", jobId, creator, field.intValue(), value, hdf, hdf.getDefaultValue()));
                            }
                        }
                    }
                    else {
                        String oldValue = String.valueOf(values.get(field));
                        // A field absent from storage with a non-empty value is inserted; an
                        // absent field with an empty value gets no history state but is still put
                        // into values.
                        if (values.get(field) == null && value.length() != 0) {
                            // hodnota "neni" u typu 1 a 2 je prazdna a nezapisuje se
                            if (!(hdf.getType() == 1 || hdf.getType() == 2) || !(value.equals("neni"))) {
                                historyOfDynamicField.add(addHistoryState("insert", jobId, creator, field.intValue(), value, hdf, hdf.getDefaultValue()));
                            }
                        }
                        else if (values.get(field) != null) {
                            // For type 10 an update is written whenever the new value is not "0",
                            // even if it equals the old one; for example old "5" and new "5" still
                            // updates. Other types update only when the text changed.
                            if (((!value.equals(oldValue) && hdf.getType() != 10)) || (!value.equals("0") && hdf.getType() == 10)) {
                                historyOfDynamicField.add(addHistoryState("update", jobId, creator, field.intValue(), value, hdf, oldValue));
                            }
                        }
                    }
                    hdf.close();
                    values.put(field, value);
                } catch (Exception e) {
                    Logger.getLogger(cz.zenvovan.jobpool.beans.Job.class).error(
                            "Field id: " + aKeySet + "\n\t" + e
                    );
                }
            }

        }

        return historyOfDynamicField;
    }

    /**
     * Builds a history state with state id 55 and writes the value through the DynamicFields
     * method named by method, so any reflection or write failure surfaces as an exception to the
     * caller.
     */
    public HistoryState addHistoryState(String method, int jobId, User creator, int field, String value, HelpdeskDynamicField hdf, String oldValue) throws Exception {
        HistoryState h = new HistoryState();
        h.setJobId(jobId);
        h.setCreatedBy(creator);
        h.setDynFieldId(field);
        h.setDynFieldValue(value);
        h.setStateId(55);
        DynamicFieldValue dynamicFieldValue = new DynamicFieldValue(Integer.valueOf(jobId), Integer.valueOf(field), value);
        // nastavi spravne value oznacene v zavislosti na typu dynamickeho pole
        switch (hdf.getType()) {
            case 1:
            case 2:
                dynamicFieldValue.setValueRadioSelect(value);
                break;
            case 9:
                dynamicFieldValue.setValueDate(value, "d.M.yyyy");
                break;
            case 11:
                dynamicFieldValue.setValueDate(value, "d.M.yyyy H:mm");
                break;
            // Type 10 passes the previous value with the new one, while type 12 always passes "0"
            // as the previous value; types not listed keep only the raw value given to the
            // constructor.
            case 10:
                dynamicFieldValue.setValueNumber(oldValue, value);
                break;
            case 12:
                dynamicFieldValue.setValueNumber("0", value);
                break;
        }
        // the method name ("insert" or "update") selects the DynamicFields operation
        DynamicFields dynField = TaskpoolLowLevelDomain.getInstance().getDynamicFields();
        // getMethod finds only a public method taking exactly one DynamicFieldValue, so a name the
        // DynamicFields class lacks throws NoSuchMethodException.
        Method m = dynField.getClass().getMethod(method, new Class[]{cz.zenvovan.jobpool.beans.DynamicFieldValue.class});
        m.invoke(dynField, new Object[]{dynamicFieldValue});

        return h;
    }


    /**
     * Load values of dynamic field
     *
     */
    public void loadValuesDynField() {
        DynamicFields dynField = TaskpoolLowLevelDomain.getInstance().getDynamicFields();
        // Any values set but not yet saved are discarded by this reload.
        values = new HashMap(dynField.getDynamicFieldAsMap(getMetatagAsInt(53)));
    }

    /**
     * Set value to field
     *
     * @param field
     * @param value
     */
    public void setValueDynField(int field, String value) {
        values.put(new Integer(field), value);
    }

    /**
     * Returns values of dynamic fields
     *
     * @return values as a map (field id, value)
     */
    public Map getValuesDynFieldMap() {
        // The copy is shallow: the map is new but its keys and values are shared.
        return (Map) values.clone();
    }

    /**
     * Set values of dynamic fields
     *
     * @param values as a map (field id, value)
     */
    public void setValuesDynFieldMap(Map values) {
        this.values = (HashMap) values;
    }

    /**
     * Compares inquiries by metatag 53 in descending order
     *
     * @param other
     * @return comparison result
     */
    public int compareTo(Object other) {
        HelpdeskInquiry s = (HelpdeskInquiry) other;
        // Higher metatag 53 sorts first; for example 7 against 3 returns -1.
        int i = this.getMetatagAsInt(53);
        int j = s.getMetatagAsInt(53);
        if (i == j) {
            return 0;
        } else if (i < j) {
            return 1;
        } else if (i > j) {
            return -1;
        }
        return 0;
    }

    public Object getVirtualTag(int tag) {
        switch (tag) {
            case 7000:
                // Tag 7000 is computed here and boxed as a Float; every other tag goes to the
                // superclass.
                return new Float(getVirtualTagToDeadline());
            default:
                return super.getVirtualTag(tag);
        }
    }

    public Job getJob() {
        return this.job;
    }
    
    protected float getVirtualTagToDeadline() {
        DatumTime handover = getMetatagAsDatumTime(6000);
        DatumTime deadline = new DatumTime(new Datum(job.getDeadline()));
        if (handover == null) {
            DatumTime now = new DatumTime();
            // The delta is divided by 3600 * 24 = 86400; the handover time in metatag 6000 is used
            // when set, otherwise the current time.
            return (deadline.delta(now)) / (3600 * 24);
        } else {
            return (deadline.delta(handover)) / (3600 * 24);
        }
    }

    public void hoist(Object obj) {
        super.hoist(obj);
        // super.hoist runs before the cast, so an object that is not a Job throws
        // ClassCastException after the superclass has already taken it.
        this.job = (Job) obj;
    }
}
