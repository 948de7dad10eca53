/*
 * Keeps a select option of a dynamic field as numbered metatags on the component base, plus an
 * in-memory map of labels keyed by language id. saveLabels writes each mapped label to its own
 * dynamic label component and records the label ids in a new published version of the labels
 * record set. loadLabels reads the published version back into the map, and deleteLabels removes
 * the label components it names. Labels added by setLabel or setFromBean reach storage only
 * through saveLabels, and stored labels show up in getLabelsMap and getAsBean only after
 * loadLabels.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.jobpool.beans.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The implementation of HelpdeskOptionDynamicField interface.
 */
public class HelpdeskOptionDynamicFieldImpl
        extends AbstractComponentImpl implements HelpdeskOptionDynamicField {
    
    /** Labels for diferent language versions of this option.*/
    protected Map<Integer,LabelBean> labels;
    
    /**
     * Obtained once per instance from a new factory instance; every label method uses it to open
     * dynamic label components by id.
     */
    protected ComponentBuilder builder =
            HelpdeskFactory.newInstance().getComponentBuilder();
    
    public HelpdeskOptionDynamicFieldImpl() {
        // Keyed by language id, so the map holds at most one label per language and a later label
        // for the same language replaces the earlier one.
        labels = new HashMap<Integer,LabelBean>();
    }
    
    public int getComponentType() {
        return 13;
    }
    
    public int getIdDynamicField() {
        return getMetatagAsInt(235);
    }
    
    public void setIdDynamicField(int id) {
        setMetatagAsInt(235,id);
    }
    
    public RecordSet getLabels() {
        return getMetatagAsRecordSet(233);
    }
    
    public void setLabels(RecordSet labels) {
        setMetatagAsRecordSet(233,labels);
    }
    
    public int getSort() {
        // no sort assigned: fall back to the option ident as a number
        if (Utils.isEmpty(getMetatag(6037))) {
            // Integer.parseInt throws NumberFormatException if the ident is not a decimal integer;
            // with no sort set, ident "7" gives sort 7.
            return Integer.parseInt(getOptionIdent());
        } else {
            return getMetatagAsInt(6037);
        }
    }
    
    public void setSort(int sort) {
        setMetatagAsInt(6037,sort);
    }
    
    public String getOptionIdent() {
        return getMetatag(231);
    }
    
    public void setOptionIdent(String ident) {
        setMetatag(231,ident);
    }
    
    public int getActive() {
        return getMetatagAsInt(232);
    }
    
    public void setActive(int active) {
        setMetatagAsInt(232,active);
    }
    
    /**
     * Unpublishes every published record, then adds a record whose Version is one above the
     * version read last: published version 2 gives new version 3, and no published record gives
     * version 1. Each label in the map is written to the dynamic label component with its idLabel,
     * and the new record gets one field per label.
     */
    public void saveLabels() {
        RecordSet rs = getLabels();
        int version = 0;
        Collection last =
                rs.getAllRecords().getSubset("Published",true).getRecords();
        synchronized (last) {
            Iterator iterator = last.iterator();
            while (iterator.hasNext()) {
                Record lastRecord = (Record)iterator.next();
                //unpublish the last version
                lastRecord.setField("Published",false);
                // If several records are published, the version of whichever one the iterator
                // returns last is used.
                version = lastRecord.getFieldAsInteger("Version");
                rs.store(lastRecord);
            }
        }
        // now store a new record
        version++;
        Record record = rs.newRecord();
        record.setField("Published",true);
        record.setField("Version",version);
        
        Collection values = labels.values();
        synchronized (values) {
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                LabelBean lb = (LabelBean)iterator.next();
                HelpdeskDynamicLabel hlb =
                        builder.getHelpdeskDynamicLabel(lb.getIdLabel());
                hlb.setLanguage(String.valueOf(lb.getIdLang()));
                hlb.setValue(lb.getValue());
                hlb.store();
                //Each field in record set is labelId=langId
                record.setField(String.valueOf(hlb.getComponentId()),
                        lb.getIdLang());
                hlb.close();
            }
        }
        rs.store(record);
        // Writes the updated record set back into metatag 233.
        setLabels(rs);
    }
    
    public void loadLabels() {
        // A null filter loads every label of the published records.
        loadLabels(null);
    }
    
    /**
     * Clears the map, then treats every field of each published record except Published and
     * Version as a label id. For each one it opens that dynamic label and maps its language,
     * parsed as an int, to a LabelBean with the id and value. If labels of one language appear in
     * several published records, the one read last stays.
     */
    public void loadLabels(Collection idLabelForLang) {
        RecordSet rs = getLabels();
        labels.clear();
        Collection last =
                rs.getAllRecords().getSubset("Published",true).getRecords();
        synchronized (last) {
            Iterator iter = last.iterator();
            while (iter.hasNext()) {
                Record record = (Record)iter.next();
                Collection names = record.getFieldNames();
                synchronized (names) {
                    Iterator iter2 = names.iterator();
                    while (iter2.hasNext()) {
                        String fieldName = (String)iter2.next();
                        if ((!fieldName.equals("Published")) &&
                                (!fieldName.equals("Version"))) {
                            //field name is idLabel
                            int idLabel = Integer.parseInt(fieldName);
                            if (idLabelForLang == null) {
                                HelpdeskDynamicLabel hlb =
                                        builder.getHelpdeskDynamicLabel(
                                        idLabel);
                                LabelBean lb = new LabelBean();
                                lb.setIdLabel(idLabel);
                                lb.setIdLang(Integer.parseInt(
                                        hlb.getLanguage()));
                                lb.setValue(hlb.getValue());
                                hlb.close();
                                labels.put(lb.getIdLang(),lb);
                            } else {
                                // idLabel is boxed to Integer here, so the filter only matches if
                                // it holds Integer values.
                                if (idLabelForLang.contains(idLabel)) {
                                    HelpdeskDynamicLabel hlb =
                                            builder.getHelpdeskDynamicLabel(
                                            idLabel);
                                    LabelBean lb = new LabelBean();
                                    lb.setIdLabel(idLabel);
                                    lb.setIdLang(Integer.parseInt(
                                            hlb.getLanguage()));
                                    lb.setValue(hlb.getValue());
                                    hlb.close();
                                    labels.put(lb.getIdLang(),lb);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Clears the in-memory map and removes every dynamic label component named in the published
     * records; the record set itself is neither changed nor stored here.
     */
    public void deleteLabels() {
        RecordSet rs = getLabels();
        labels.clear();
        Collection last =
                rs.getAllRecords().getSubset("Published",true).getRecords();
        synchronized (last) {
            Iterator iter = last.iterator();
            while (iter.hasNext()) {
                Record record = (Record)iter.next();
                Collection names = record.getFieldNames();
                synchronized (names) {
                    Iterator iter2 = names.iterator();
                    while (iter2.hasNext()) {
                        String fieldName = (String)iter2.next();
                        if ((!fieldName.equals("Published")) &&
                                (!fieldName.equals("Version"))) {
                            //field name is idLabel
                            int idLabel = Integer.parseInt(fieldName);
                            HelpdeskDynamicLabel helpdeskLabel =
                                    builder.getHelpdeskDynamicLabel(
                                    idLabel);
                            helpdeskLabel.remove();
                        }
                    }
                }
            }
        }
    }
    
    public String getExtendedLabel() {
        return getMetatag(6019);
    }
    
    public void setExtendedLabel(String label) {
        setMetatag(6019, label);
    }
    
    /**
     * Replaces any label already held for the same language; nothing is stored until saveLabels.
     */
    public void setLabel(LabelBean lb) {
        labels.put(lb.getIdLang(),lb);
    }
    
    public Map<Integer,LabelBean> getLabelsMap() {
        // Returns a copy, so changes made by the caller do not reach the labels field.
        return new HashMap<Integer,LabelBean>(labels);
    }

    public OptionDynamicFieldBean getAsBean() {
        OptionDynamicFieldBean odfb = new OptionDynamicFieldBean();
        odfb.setId(getComponentId());
        // Active is kept as an int: 1 becomes true and any other value becomes false.
        odfb.setActive(getActive() == 1);
        odfb.setIdDynamicField(getIdDynamicField());
        odfb.setSort(getSort());
        odfb.setOptionIdent(getOptionIdent());
        odfb.setLabels(getLabelsMap());
        odfb.setExtendedLabel(getExtendedLabel());

        return odfb;
    }
    
    public void setFromBean(OptionDynamicFieldBean bean) {
        // true is stored as 1 and false as 0, the reverse of the mapping in getAsBean.
        setActive(bean.isActive() ? 1 : 0);
        setSort(bean.getSort());
        setOptionIdent(bean.getOptionIdent());
        // The map returned by the bean becomes the labels field itself, with no copy made here.
        labels = bean.getLabels();
        setExtendedLabel(bean.getExtendedLabel());
        setIdDynamicField(bean.getIdDynamicField());
    }
}
