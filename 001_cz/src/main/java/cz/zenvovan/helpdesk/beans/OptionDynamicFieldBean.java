/*
 * Holds one selectable option of a dynamic field: labels keyed by language id, sort position,
 * numeric ident and active flag. getLabel picks the label for a language and falls back to
 * English, whose language id comes from TaskpoolLowLevelDomain. validate checks the option against
 * a set of sibling options and returns a message key for the last failing check, or null. When
 * every check passes, it also removes from that set the entry that held the old sort position.
 */
package cz.zenvovan.helpdesk.beans;

import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class OptionDynamicFieldBean {
        
    private int idDynamicField;
    /**
     * Keyed by LabelBean.getIdLang through addLabel, so a second label in the same language
     * replaces the first.
     */
    private Map<Integer, LabelBean> labels = new HashMap<Integer, LabelBean>();
    private String extendedLabel;
    private int sort;
    /**
     * "0" marks a missing ident, which validate reports as badIdent.
     */
    private String optionIdent = "0";
    private boolean active;
    private int id;
    private String showLabel;

    
    
    public int getIdDynamicField() {
        return idDynamicField;
    }
    public Map<Integer, LabelBean> getLabels() {
        return labels;
    }
    
    public String getExtendedLabel() {
		return extendedLabel;
	}
	public void setExtendedLabel(String extendedLabel) {
		this.extendedLabel = extendedLabel;
	}
	public int getSort() {
        return sort;
    }
    public boolean isActive() {
        return active;
    }
    public int getId() {
        return id;
    }
    public String getShowLabel() {
        return showLabel;
    }
    public void setIdDynamicField(int idDynamicField) {
        this.idDynamicField = idDynamicField;
    }
    public void setLabels(Map<Integer, LabelBean> labels) {
        this.labels = labels;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setShowLabel(String showLabel) {
        this.showLabel = showLabel;
    }
    
    public String getOptionIdent() {
		return optionIdent;
	}
	public void setOptionIdent(String optionIdent) {
		// Integer.parseInt rejects null, "" and text such as "a1" with NumberFormatException, so
		// all of these are stored as "0"; numeric input keeps its original text, e.g. "007" stays
		// "007".
		try {
			Integer.parseInt(optionIdent);
		} catch (NumberFormatException ex) {
			optionIdent = "0";
		}
		this.optionIdent = optionIdent;
	}
	//dle jazyka vraci label
    public LabelBean getLabel(int idLang) {
        LabelBean label = labels.get(idLang);
        // A missing entry and an entry with empty text both count as absent.
        if (label == null || label.getValue().length() == 0) {
            //nenalezen label pro jazyk, takze jako ostatni vrati anglicky
        	Langs lg = TaskpoolLowLevelDomain.getInstance().getLangs();
        	int id = lg.findId("EN");
            // The English label is returned even if its own text is empty; only a missing English
            // entry produces the placeholder bean with id 0.
            label = labels.get(id);
            if (label == null) {
                label = new LabelBean();
                label.setIdLabel(0);
                label.setValue("nenalezen label");
            }
        }
        return label;
    }
    
    public void addLabel(LabelBean bean) {
        labels.put(bean.getIdLang(), bean);
    }
    
	/**
	 * options must hold only OptionDynamicFieldBean instances, since each element is cast.
	 */
	public String validate(TreeSet options, int oldSort, String action) {

		// Checks run in order and each failure overwrites error, so only the last failing key is
		// returned; e.g. an empty label together with a sort of 0 returns badSort.
		String error = null;

    	for (LabelBean lb: labels.values()) {
    		if (lb.getValue().equals(""))
    			error =  "dynamicField.option.error.labelIsMissing";
    	}
    	
		if (getSort() < 1)
			error = "dynamicField.option.error.badSort";

		//zjistim, zda zadany sort neni shodny s nekterym jinym
		Iterator i = options.iterator();
		OptionDynamicFieldBean delete = null;
		int pocitadlosortu = 0;
		while (i.hasNext()) {
			OptionDynamicFieldBean o = (OptionDynamicFieldBean)i.next();
			// The entry with oldSort is taken as this option's earlier copy and is not counted as
			// a clash. Example: sorts 1,2,3, oldSort 2, new sort 3: entry 2 is marked for removal,
			// entry 3 is counted, and the sort is reset to 0 with doubleSort.
			if (o.getSort() == oldSort)
				delete = o;
			else if (o.getSort() == this.getSort())
				pocitadlosortu++;
		}
		if (pocitadlosortu > 0) {
			setSort(0);
			error = "dynamicField.option.error.doubleSort";
		}
		
		// This check runs for every action, while the duplicate ident scan below runs only when
		// action equals create, compared case-insensitively.
		if (Utils.isEmpty(this.getOptionIdent()) || this.getOptionIdent().equals("0")) 
			error = "dynamicField.option.error.badIdent";
		if (action.equalsIgnoreCase("create")) {
			// The same counter is reused, now counting options with an equal ident.
			pocitadlosortu = 0;
			i = options.iterator();
			while (i.hasNext()) {
				OptionDynamicFieldBean o = (OptionDynamicFieldBean)i.next();
				if (o.getOptionIdent().equals(this.getOptionIdent()))
						pocitadlosortu++;
			}
			// An unsaved option (id 0) clashes with any equal ident; a saved one tolerates one
			// match, so a set that already holds it does not count it against itself.
			if ((this.getId() == 0 && pocitadlosortu > 0 ) || (this.getId() != 0 && pocitadlosortu > 1)) {
				this.setOptionIdent("0");
				error = "dynamicField.option.error.doubleIdent";
			}
		}
		
		// The old entry is removed only when no check failed, so the set is left untouched when an
		// error key is returned.
		if (error == null && delete != null)
			options.remove(delete);
    	
    	return error;
    }

}
