package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.comparators.OptionComparator;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionsBean;
import cz.zenvovan.jobpool.beans.DfOnWfBean;
import cz.zenvovan.jobpool.beans.WfOnDfBean;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.webservice.AbstractDynamicFieldConnector;
import cz.zenvovan.webservice.beans.Option;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Dynamic field component. Its scalar properties live in metatags. Labels and options are held in
 * memory and are written out only by saveLabels and saveOptions.
 */
public class HelpdeskDynamicFieldImpl
        extends AbstractComponentImpl
        implements HelpdeskDynamicField {

    /**
     * Keyed by the language id as a string, so each language holds one label. Putting a second
     * label for the same language replaces the first.
     */
    protected HashMap labels;
    /**
     * Ordered by OptionComparator. An option that compares equal to one already present is not
     * added.
     */
    protected TreeSet options;
    protected ComponentBuilder builder;
    protected DfOnWfBean dfOnWfBean;
    protected WfOnDfBean wfOnDfBean;
    protected DfOnDfTransitionsBean dfOnDfTransitionsBean;

    public HelpdeskDynamicFieldImpl() {
        builder = HelpdeskFactory.newInstance().getComponentBuilder();
        labels = new HashMap();
        options = new TreeSet(new OptionComparator());
    }

    /**
     * @return number of component type in DB
     */
    public int getComponentType() {
        return 11;
    }

    /**
     * Returns value of the type metatag
     * @return int value of the type metatag
     */
    public int getType() {
        return getMetatagAsInt(220);
    }

    /**
     * Sets value of the type metatag
     * @param type of dynamic field
     */
    public void setType(int type) {
        setMetatagAsInt(220, type);
    }

    /**
     * Returns value of the labels metatag
     * @return RecordSet value of the labels metatag
     */
    public RecordSet getLabels() {
        return getMetatagAsRecordSet(221);
    }

    /**
     * Sets value of the labels metatag
     * @param labels for dinamic field
     */
    public void setLabels(RecordSet labels) {
        setMetatagAsRecordSet(221, labels);
    }

    /**
     * Returns value of the sort metatag
     * @return int value of the sort metatag
     */
    public int getSort() {
        return getMetatagAsInt(222);
    }

    /**
     * Sets value of the sort metatag
     * @param sort of dynamic field
     */
    public void setSort(int sort) {
        setMetatagAsInt(222, sort);
    }

    /**
     * Returns value of the default value metatag
     * @return String value of the default value metatag
     */
    public String getDefaultValue() {
        return getMetatag(223);
    }

    /**
     * Sets value of the default value metatag
     * @param defaultValue of dynamic field
     */
    public void setDefaultValue(String defaultValue) {
        setMetatag(223, defaultValue);
    }

    /**
     * Returns value of the first limit metatag
     * @return int value of the first limit metatag
     */
    public int getLimit1() {
        return getMetatagAsInt(224);
    }

    /**
     * Sets value of the first limit metatag
     * @param limit1 of dynamic field
     */
    public void setLimit1(int limit1) {
        setMetatagAsInt(224, limit1);
    }

    /**
     * Returns value of the second limit metatag
     * @return int value of the second limit metatag
     */
    public int getLimit2() {
        return getMetatagAsInt(225);
    }

    /**
     * Sets value of the second limit metatag
     * @param limit2 of dynamic field
     */
    public void setLimit2(int limit2) {
        setMetatagAsInt(225, limit2);
    }

    /**
     * Returns value of the customer id metatag
     * @return int value of the customer id metatag
     */
    public int getIdCustomer() {
        return getMetatagAsInt(234);
    }

    /**
     * Sets value of the customer id metatag
     * @param id of customer to which belongs dynamic field
     */
    public void setIdCustomer(int id) {
        setMetatagAsInt(234, id);
    }

    /**
     * Sets value of the name metatag
     * @param name of Dynamic field
     */
    public void setName(String name) {
        setMetatag(289, name);
    }

    /**
     * Returns value of the name metatag
     * @return name of dynamic field
     */
    public String getName() {
        return getMetatag(289);
    }

    /**
     * Sets true if current DynamicField is System, false if not
     * @param isSystem true if current DynamicField is System, false if not
     */
    public void setSystem(boolean isSystem) {
        setMetatag(6008, isSystem ? "1" : "0");
    }

    /**
     * Returns true if current DynamicField is System, false if not
     * @return true if current DynamicField is System, false if not
     */
    public boolean isSystem() {
        // Only the exact string "1" reads as true.
        return getMetatag(6008).equals("1");
    }

    /**
     * Sets whether transitions are active for this DynamicField
     * @param b true if transitions are active
     */
    public void setActiveTransitions(boolean b) {
        setMetatag(6031, b ? "1" : "0");
    }

    /**
     * Returns whether transitions are active for this DynamicField
     * @return true if transitions are active
     */
    public boolean isActiveTransitions() {
        return getMetatag(6031).equals("1");
    }

    /**
     * Saves labels to a RecordSet
     *
     */
    public void saveLabels() {
        // Every save unpublishes all published records and stores a new published record. Its
        // version is one past the Version of the last record visited in the loop, e.g. a published
        // record with Version 3 leads to a new record with Version 4.
        RecordSet rs = getLabels();
        int i = 0;
        Collection c = rs.getAllRecords().getSubset("Published", true).getRecords();

        Iterator it;

        // set publishing of all labels to false
        synchronized (c) {
            it = c.iterator();
            while (it.hasNext()) {
                Record r = (Record) it.next();
                r.setField("Published", false);
                i = r.getFieldAsInteger("Version");
                rs.store(r);
            }
        }

        // With no published record, i stays 0 and the new record gets Version 1.
        i++;
        // write new labels to the record set
        Record record = rs.newRecord();
        record.setField("Published", true);
        record.setField("Version", i);

        c = labels.values();
        synchronized (c) {
            it = c.iterator();
            while (it.hasNext()) {
                LabelBean lb = (LabelBean) it.next();
                // The label bean's id chooses which label component is overwritten with the bean's
                // language and value.
                HelpdeskDynamicLabel hlb = builder.getHelpdeskDynamicLabel(lb.getIdLabel());
                hlb.setLanguage(String.valueOf(lb.getIdLang()));
                hlb.setValue(lb.getValue());
                //commit the label
                hlb.store();
                //save to the record
                record.setField(String.valueOf(hlb.getComponentId()), lb.getIdLang());
                // close the object
                hlb.close();
            }
        }
        // write to the RecordSet
        rs.store(record);
        // Writes the updated record set back into the labels metatag.
        setLabels(rs);

    }

    /**
     * Loads labels for the component
     */
    public void loadLabels() {
        // Null means no filter: every label of the published records is loaded.
        loadLabels(null);
    }

    /**
     * Load labels with the given ids
     * @param idLabelForLang collection of label ids to load, null loads all labels
     */
    public void loadLabels(Collection idLabelForLang) {
        // Rebuilds the map from published records only. Every other field name must parse as an
        // int, otherwise Integer.parseInt throws NumberFormatException. A later label with the
        // same language replaces an earlier one.
        RecordSet rs = getLabels();
        labels.clear();
        Collection c = rs.getAllRecords().getSubset("Published", true).getRecords();

        synchronized (c) {
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                Record r = (Record) iter.next();
                Collection col = r.getFieldNames();
                synchronized (col) {
                    Iterator iter2 = col.iterator();
                    while (iter2.hasNext()) {
                        String fieldName = (String) iter2.next();
                        if (!fieldName.equals("Published") && !fieldName.equals("Version")) {
                            int idLabel = Integer.parseInt(fieldName);
                            if (idLabelForLang == null) {

                                HelpdeskDynamicLabel hlb = builder.getHelpdeskDynamicLabel(idLabel);
                                LabelBean lb = new LabelBean();
                                lb.setIdLabel(idLabel);
                                lb.setIdLang(Integer.parseInt(hlb.getLanguage()));
                                lb.setValue(hlb.getValue());
                                hlb.close();
                                labels.put(String.valueOf(lb.getIdLang()), lb);
                            }
                            else {
                                // The ids are tested as Integer, so a collection of any other type
                                // never matches and loads nothing.
                                if (idLabelForLang.contains(new Integer(idLabel))) {
                                    HelpdeskDynamicLabel hlb = builder.getHelpdeskDynamicLabel(idLabel);
                                    LabelBean lb = new LabelBean();
                                    lb.setIdLabel(idLabel);
                                    lb.setIdLang(Integer.parseInt(hlb.getLanguage()));
                                    lb.setValue(hlb.getValue());
                                    hlb.close();
                                    labels.put(String.valueOf(lb.getIdLang()), lb);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes all published labels of the component
     */
    public void deleteLabels() {
        // Removes the label components named in published records and empties the in-memory map.
        // The record set itself is not changed or stored here.
        RecordSet rs = getLabels();
        labels.clear();
        Collection c = rs.getAllRecords().getSubset("Published", true).getRecords();

        synchronized (c) {
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                Record r = (Record) iter.next();
                Collection col = r.getFieldNames();
                synchronized (col) {
                    Iterator iter2 = col.iterator();
                    while (iter2.hasNext()) {
                        String fieldName = (String) iter2.next();
                        if (!fieldName.equals("Published") && !fieldName.equals("Version")) {
                            int idLabel = Integer.parseInt(fieldName);
                            HelpdeskDynamicLabel helpdeskLabel = builder.getHelpdeskDynamicLabel(idLabel);
                            helpdeskLabel.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets label to the map
     * @param label
     */
    public void setLabel(LabelBean label) {
        // Replaces any label already held for the same language.
        labels.put(String.valueOf(label.getIdLang()), label);
    }

    /**
     * Returns labels as map (language id, label bean)
     * @return labels as map (language id, label bean)
     */
    public Map getLabelsMap() {
        // Shallow copy: the map is new but the LabelBean objects are shared.
        return (Map) labels.clone();
    }

    /**
     * Sets option to the dynamic field
     * @param option OptionDynamicFieldBean
     */
    public void setOption(OptionDynamicFieldBean option) {
        // An option equal to one already held, by OptionComparator, is ignored.
        options.add(option);
    }

    /**
     * Returns TreeSet of OptionDynamicFieldBean
     * @return TreeSet of OptionDynamicFieldBean
     */
    public TreeSet getOptionsSet() {
        // Shallow copy: the set is new but the option beans are shared.
        return (TreeSet) options.clone();
    }

    /**
     * Loads options for dynamic field component
     */
    public void loadOptions() {
        loadOptions(null);
    }

    /**
     * Loads options for dynamic field component with the given label ids
     * @param idLabelForLang collection of label ids to load, null loads all labels
     */
    public void loadOptions(Collection idLabelForLang) {
        // On an uninitialized component nothing happens, and the options and the three transition
        // beans keep their current values.
        if (isInitialized()) {
            this.options.clear();
            // Type 6 takes its options from the connector registered under this field's name.
            // Every other type reads option components whose metatag 235 equals this component id.
            if (getType() != 6) {
                Map podminky = new HashMap();
                podminky.put(new Integer(235), new Integer(getComponentId()));
                Collection list = builder.getHelpdeskOptionDynamicFieldCollection(podminky);
                synchronized (list) {
                    Iterator i = list.iterator();
                    while (i.hasNext()) {
                        HelpdeskOptionDynamicField hodf = builder.getHelpdeskOptionDynamicField(
                                ((Integer) i.next()).intValue());
                        hodf.loadLabels(idLabelForLang);
                        OptionDynamicFieldBean odfb = hodf.getAsBean();
                        options.add(odfb);
                        hodf.close();
                    }
                }


            } else {
                // options of this type are loaded through the field's connector
                AbstractDynamicFieldConnector connector =
                        (AbstractDynamicFieldConnector) TaskpoolLowLevelDomain.getInstance().getConnectorManager().
                        getConnectorForDynamicField(this.getName());
                // This local set hides the options field, which is why the field is reached
                // through this.options below.
                Set<Option> options = connector.connectForOptions();
                for (Option o : options) {
                    OptionDynamicFieldBean odfb = new OptionDynamicFieldBean();

                    Map labels = new HashMap();
                    // The same connector label is set for language ids 1 to 3.
                    for (int i = 1; i <= 3; i++) {
                        LabelBean l = new LabelBean();
                        l.setIdLang(i);
                        l.setValue(o.getLabel());
                        labels.put(String.valueOf(i), l);
                    }
                    odfb.setLabels(labels);
                    // The option value must be a decimal integer string, otherwise Integer.valueOf
                    // throws NumberFormatException. The value serves as both the sort order and
                    // the option ident.
                    odfb.setSort(Integer.valueOf(o.getValue()));
                    odfb.setOptionIdent(o.getValue());
                    this.options.add(odfb);
                }
            }

            // The three transition beans are reloaded by component id on every call and replace
            // any set earlier.
            setDfOnWfBean(TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                          getDfOnWfBean(getComponentId()));
            setWfOnDfBean(TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                          getWfOnDfBean(getComponentId()));
            setDfOnDfTransitionsBean(TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                                     getDfOnDfTransitionsBean(getComponentId()));
        }
    }

    /**
     * Saves options for dynamic field
     */
    public void saveOptions() {
        // Each option is written through its own component, with its labels saved before store.
        // The three transition beans must be non-null here, from loadOptions or setFromBean,
        // because their setters are called directly.
        synchronized (options) {
            Iterator i = options.iterator();
            while (i.hasNext()) {
                OptionDynamicFieldBean odbf = (OptionDynamicFieldBean) i.next();
                HelpdeskOptionDynamicField hodf = builder.getHelpdeskOptionDynamicField(odbf.
                        getId());
                hodf.setFromBean(odbf);
                // Ties each option to this field's component id before it is stored.
                hodf.setIdDynamicField(this.getComponentId());
                hodf.saveLabels();
                hodf.store();
                hodf.close();
            }
        }

        // uloz konfiguraci dynamickeho pole
        getDfOnWfBean().setDynamicFieldId(getComponentId());
        TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                saveDfOnWfBean(getDfOnWfBean());

        getWfOnDfBean().setDynamicFieldId(getComponentId());
        TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                saveWfOnDfBean(getWfOnDfBean());

        getDfOnDfTransitionsBean().setDynamicFieldId(getComponentId());
        TaskpoolLowLevelDomain.getInstance().getDynamicFields().
                saveDfOnDfTransitionsBean(getDfOnDfTransitionsBean());
    }

    /**
     * Sets values of dynamic field bean to the component
     * @param bean of dynamic field component
     */
    public void setFromBean(DynamicFieldBean bean) {
        setDefaultValue(bean.getDefaultValue());
        setIdCustomer(bean.getIdCustomer());
        // Labels go into a new map, but the options set is taken as is and stays shared with the
        // bean.
        labels = new HashMap(bean.getLabels());
        options = bean.getOptions();
        setLimit1(bean.getLimit1());
        setLimit2(bean.getLimit2());
        setType(bean.getType());
        setName(bean.getName());
        setSystem(bean.isSystem());
        setDfOnWfBean(bean.getDfOnWfBean());
        setWfOnDfBean(bean.getWfOnDfBean());
        setDfOnDfTransitionsBean(bean.getDfOnDfTransitionsBean());
        setActiveTransitions(bean.isActiveTransitions());
    }

    /**
     * Returns dynamic field component as bean
     * @return DynamicFieldBean
     */
    public DynamicFieldBean getAsBean() {
        // Labels and options are copies. The three transition beans are the same objects this
        // component holds.
        DynamicFieldBean bean = new DynamicFieldBean();
        bean.setId(getComponentId());
        bean.setDefaultValue(getDefaultValue());
        bean.setIdCustomer(getIdCustomer());
        bean.setLabels(getLabelsMap());
        bean.setOptions(getOptionsSet());
        bean.setLimit1(getLimit1());
        bean.setLimit2(getLimit2());
        bean.setType(getType());
        bean.setName(getName());
        bean.setSystem(isSystem());
        bean.setDfOnWfBean(getDfOnWfBean());
        bean.setWfOnDfBean(getWfOnDfBean());
        bean.setDfOnDfTransitionsBean(getDfOnDfTransitionsBean());
        bean.setActiveTransitions(isActiveTransitions());
        return bean;
    }

    public DfOnWfBean getDfOnWfBean() {
        return dfOnWfBean;
    }

    public void setDfOnWfBean(DfOnWfBean dfOnWfBean) {
        this.dfOnWfBean = dfOnWfBean;
    }

    public WfOnDfBean getWfOnDfBean() {
        return wfOnDfBean;
    }

    public void setWfOnDfBean(WfOnDfBean wfOnDfBean) {
        this.wfOnDfBean = wfOnDfBean;
    }

    public DfOnDfTransitionsBean getDfOnDfTransitionsBean() {
        return dfOnDfTransitionsBean;
    }

    public void setDfOnDfTransitionsBean(DfOnDfTransitionsBean dfOnDfTransitionsBean) {
        this.dfOnDfTransitionsBean = dfOnDfTransitionsBean;
    }
}
