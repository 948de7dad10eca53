/*
 * Declares a select option of a dynamic field, with its ident, sort position, active flag, owning
 * field id and extended label. It also holds per-language labels kept in memory, which saveLabels,
 * loadLabels and deleteLabels move to and from storage. getAsBean and setFromBean copy the option
 * to and from a plain bean, and loadLabels can be limited to a given collection of label ids.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;

import java.util.Collection;
import java.util.Map;

/**
 * Represents an option of a HTML select dynamic field
 * (such a HTML select can be in a webpage in 2, 3 languages).
 */
public interface HelpdeskOptionDynamicField extends AbstractComponent {
    
    public RecordSet getLabels();
    public void setLabels(RecordSet labels);
    public int getSort();
    public void setSort(int sort);
    public String getOptionIdent();
    public void setOptionIdent(String ident);
    public int getActive();
    public void setActive(int active);
    public void saveLabels();
    public void loadLabels();
    public void loadLabels(Collection idLabelForLang);
    public void setLabel(LabelBean lb);
    public Map getLabelsMap();
    public int getIdDynamicField();
    public void setIdDynamicField(int idDynamicField);
    public OptionDynamicFieldBean getAsBean();
    public void setFromBean(OptionDynamicFieldBean bean);
    public void deleteLabels();
    public String getExtendedLabel();
    public void setExtendedLabel(String label);
    
}
