/*
 * Holds one configurable form field's definition: per-language labels, a numeric type code, a
 * default value, two limits, sorted option and pool sets, and permission and transition beans that
 * are created on first access. validate checks the definition and returns a message key or null;
 * later checks overwrite earlier keys, except the two type-5 limit checks, which only report when
 * nothing failed before them. When activeTransitions is set, getOptionsByTransition and
 * isTransition use the DfOnDfTransitionsBean to limit which option values may follow a given one.
 * getLabel and addLabel share the labels map, keyed by the language id as a string.
 */
package cz.zenvovan.helpdesk.beans;

import cz.zenvovan.helpdesk.beans.comparators.OptionComparator;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionsBean;
import cz.zenvovan.jobpool.beans.DfOnWfBean;
import cz.zenvovan.jobpool.beans.WfOnDfBean;
import cz.zenvovan.jobpool.logic.Langs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.ixnorix.CEStringComparator;

public class DynamicFieldBean {
	private int id = -1;
	private int type = -1;
	/**
	 * Maps String.valueOf(idLang) to LabelBean, so lookups must convert the int id to a string the
	 * same way.
	 */
	private Map labels;
	private int sort = -1;
	private String defaultValue = "";
	private int limit1 = -1;
	private int limit2 = -1;
	private int idCustomer = -1;
	/**
	 * Kept ordered by OptionComparator, while pools use CEStringComparator; a TreeSet drops any
	 * element its comparator rates equal to an existing one.
	 */
	private TreeSet options;
	private TreeSet pools;
	private String showLabel = "";
	private String name;
	private boolean system;
	private boolean activeTransitions;

	// permission
	private WfOnDfBean wfOnDfBean;
	private DfOnWfBean dfOnWfBean;
	private DfOnDfTransitionsBean dfOnDfTransitionsBean;

	public DynamicFieldBean() {
		labels = new HashMap();
		pools = new TreeSet(new CEStringComparator());
		options = new TreeSet(new OptionComparator());
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public Map getLabels() {
		return labels;
	}

	public int getSort() {
		return sort;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getLimit1() {
		return limit1;
	}

	public int getLimit2() {
		return limit2;
	}

	public int getIdCustomer() {
		return idCustomer;
	}

	public TreeSet getOptions() {
		return options;
	}

	public TreeSet getPools() {
		return pools;
	}

	public String getShowLabel() {
		return showLabel;
	}

	public void setId(int i) {
		id = i;
	}

	public void setType(int i) {
		type = i;
	}

	public void setLabels(Map map) {
		labels = map;
	}

	public void setSort(int i) {
		sort = i;
	}

	public void setDefaultValue(String string) {
		defaultValue = string;
	}

	public void setLimit1(int i) {
		limit1 = i;
	}

	public void setLimit2(int i) {
		limit2 = i;
	}

	public void setIdCustomer(int i) {
		idCustomer = i;
	}

	public void setOptions(TreeSet collection) {
		options = collection;
	}

	public void setPools(TreeSet collection) {
		pools = collection;
	}

	public void setShowLabel(String string) {
		showLabel = string;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}
	/**
	 * Vrátí label z idLang nebo Anglický label
	 * @param idLang
	 * @return LabelBean
	 */
	public LabelBean getLabel(int idLang) {
		// A label that is missing, has a null value or an empty value falls back to the label for
		// the language Langs reports as "EN". If that is also missing, a placeholder with id 0 is
		// returned. The English label's own value is not checked for emptiness.
		Langs lg = TaskpoolLowLevelDomain.getInstance().getLangs();
		LabelBean label = (LabelBean)labels.get(String.valueOf(idLang));
		if( label == null || label.getValue() == null || label.getValue().compareTo("") == 0 ) {
			int id = lg.findId("EN");
			label = (LabelBean)labels.get(String.valueOf(id));
			if( label == null ) {
				label = new LabelBean();
				label.setIdLabel(0);
				label.setValue("nenalezen label");
			}
		}
		return label;
	}
	
	/**
	 * přidá label
	 * @param bean
	 */
	public void addLabel(LabelBean bean) {
		// A second label for the same language replaces the first.
		labels.put(String.valueOf(bean.getIdLang()), bean);
	}

	/**
	 * Validace pole
	 * 
	 * @return text chybové hlášky
	 */
	public String validate(Collection names) {
		// Entries in names are matched against Integer(id). Two or more entries always give
		// nameExist. A single entry passes only if it is this field's id: with names {7}, id 7
		// passes and id 3 gets nameExist.
		String error = null;
		// Labely
		Iterator labelIter = labels.values().iterator();
		while (labelIter.hasNext()) {
			LabelBean lb = (LabelBean) labelIter.next();
			if (lb.getValue().length() == 0)
				error = "dynamicField.error.labelIsMissing";
		}
		// chybí jméno
		if (name.length() == 0)
			error = "dynamicField.error.missingName";
		// podivné jméno
		try {
			// match searches anywhere in the name, so one non-word character fails it: "my-field"
			// gets badName, "my_field1" passes.
			RE r = new RE("\\W");
			if (r.match(name))
				error = "dynamicField.error.badName";
		} catch (RESyntaxException e) {
		}
		// jméno se opakuje
		if (names.size() > 1)
			error = "dynamicField.error.nameExist";
		// ve složce se jméno opakuje
		if (names.size() == 1 && !names.contains(new Integer(id)))
			error = "dynamicField.error.nameExist";
		// dle typů
		switch (getType()) {
		case 1 :
		case 2 :
			// nedostatek hodnot
			if (options.size() < 2)
				error = "dynamicField.error.tooFewOptions";
			// Counting stops once a second active option is seen. With three options of which only
			// one is active, tooFewActiveOptions stays true and the tooFewOptions key is set.
			if (options.size() > 1) {
				boolean tooFewActiveOptions = true;
				int countActiveOptions = 0;
				OptionDynamicFieldBean o;
				synchronized (options) {
					Iterator optionIter = options.iterator();
					while (optionIter.hasNext()) {
						o = (OptionDynamicFieldBean) optionIter.next();
						if (o.isActive()
							&& ++countActiveOptions > 1) {
							tooFewActiveOptions = false;
							break;
						}
					}
				}
				if (tooFewActiveOptions)
					error = "dynamicField.error.tooFewOptions";
			}
			// neexistující defaultní hodnota
			if (getDefaultValue().length() != 0) {
				// A non-empty default must equal the ident of some option, active or not.
				boolean notDefaultValue = true;

				OptionDynamicFieldBean o;
				synchronized (options) {
					Iterator optionIter = options.iterator();
					while (optionIter.hasNext()) {
						o = (OptionDynamicFieldBean) optionIter.next();
						if (getDefaultValue().equals(
							o.getOptionIdent())) {
							notDefaultValue = false;
							break;
						}
					}
				}
				if (notDefaultValue)
					error = "dynamicField.error.badDefaulValue";
			}
			// neexistuje ani defaultní hodnota pro povinnou položku
			if (getType() == 2
				&& getDefaultValue().length() == 0) {
				error = "dynamicField.error.missingDefaulValue";
			}
			break;
		// Both limits must be at least 1. For type 5, limit1 must not be below limit2 (limit1 5
		// with limit2 10 fails) and the default may be at most limit2 characters.
		case 4 :
		case 5 :
			// nevalidní délky
			if (getLimit1() < 1 || getLimit2() < 1)
				error = "dynamicField.error.badLimit";
			// povinné položky musí mít limit1 >= limit2
			if (getType() == 5
				&& getLimit1() < getLimit2()
				&& error == null) {
				error = "dynamicField.error.limit1LessThanLimit2";
			}
			// defaultní hodnota je delší než limit2
			if (getType() == 5
				&& getDefaultValue().length() > getLimit2()
				&& error == null) {
				error = "dynamicField.error.defaultValueIsTooLong";
			}
			break;
		case 9 :
			if (getDefaultValue().length() == 0)
				break;
			// An empty default skips the check. Otherwise the parsed value is re-formatted with
			// the same d.M.yyyy pattern, so the stored default loses leading zeros.
			// SimpleDateFormat is lenient by default, so an out-of-range day rolls over instead of
			// failing.
			try {
				SimpleDateFormat sdf =
					new SimpleDateFormat("d.M.yyyy");
				Date d = sdf.parse(getDefaultValue());
				setDefaultValue(sdf.format(d));
			} catch (ParseException e) {
				error = "dynamicField.error.badDefaulValue";
			}
			break;
		case 10 :
			// záporná čísla??
			if (getDefaultValue().length() == 0)
				break;
			// A non-empty default is normalized through Double, so "5" is stored as "5.0". Text
			// that does not parse leaves the default unchanged and sets badDefaulValue.
			try {
				setDefaultValue(
					Double.valueOf(getDefaultValue()).toString());
			} catch (NumberFormatException e) {
				error = "dynamicField.error.badDefaulValue";
			}
			break;
		case 11 :
			if (getDefaultValue().length() == 0)
				break;
			// Same as the date case above, but the pattern includes hours and minutes.
			try {
				SimpleDateFormat sdf =
					new SimpleDateFormat("d.M.yyyy H:mm");
				Date d = sdf.parse(getDefaultValue());
				setDefaultValue(sdf.format(d));
			} catch (ParseException e) {
				error = "dynamicField.error.badDefaulValue";
			}
			break;
		case 12 :
			// záporná čísla??
			try {
				setDefaultValue(
					Double.valueOf(getDefaultValue()).toString());
			} catch (NumberFormatException e) {
				error = "dynamicField.error.badDefaulValue";
			}
			break;
		default :
			break;
		}

		return error;
	}

	public WfOnDfBean getWfOnDfBean() {
		// Created on first access, so callers never receive null and may fill the returned bean
		// directly.
		if (wfOnDfBean == null) {
			wfOnDfBean = new WfOnDfBean();
		}
		return wfOnDfBean;
	}

	/**
	 * @param wfOnDfBean
	 */
	public void setWfOnDfBean(WfOnDfBean wfOnDfBean) {
		this.wfOnDfBean = wfOnDfBean;
	}

	public DfOnWfBean getDfOnWfBean() {
		if (dfOnWfBean == null) {
			dfOnWfBean = new DfOnWfBean();
		}
		return dfOnWfBean;
	}

	/**
	 * @param dfOnWfBean
	 */
	public void setDfOnWfBean(DfOnWfBean dfOnWfBean) {
		this.dfOnWfBean = dfOnWfBean;
	}

	/**
	 * @return DfOnDfTransitionsBean plenit enable prechody mezi polozkami
	 */
	public DfOnDfTransitionsBean getDfOnDfTransitionsBean() {
		if (dfOnDfTransitionsBean == null) {
			dfOnDfTransitionsBean = new DfOnDfTransitionsBean();
		}
		return dfOnDfTransitionsBean;
	}

	/**
	 * @param dfOnDfTransitionsBean prechodu mezi polozkami, plenit tabulku
	 *            enable prechody mezi polozkami
	 */
	public void setDfOnDfTransitionsBean(DfOnDfTransitionsBean dfOnDfTransitionsBean) {
		this.dfOnDfTransitionsBean = dfOnDfTransitionsBean;
	}

	/**
	 * @return Zda se provadi enable stavove prechody ve vyberu nove hodnoty
	 */
	public boolean isActiveTransitions() {
		return activeTransitions;
	}

	/**
	 * Nastavi priznak enable prechodu
	 * @param activeTransitions
	 */
	public void setActiveTransitions(boolean activeTransitions) {
		this.activeTransitions = activeTransitions;
	}

	/**
	 * Pouze pole typu combo
	 * @param sourceSort
	 * @return vraci TreeSet OptionDynamicFieldBean s povolenymi prechody s ohledem na options
	 */
	public TreeSet<OptionDynamicFieldBean> getOptionsByTransition(String sourceSort) {
		// When active, keeps each option whose ident is among the targets allowed from sourceSort,
		// or equals sourceSort itself, and replaces this field's options with that subset. Later
		// calls start from the reduced set. Example: options {A,B,C} with transitions A→{B} leave
		// {A,B}.
		if (activeTransitions) {
			TreeSet<OptionDynamicFieldBean> ret = new TreeSet(new OptionComparator());
			Set<String> targetSet = getDfOnDfTransitionsBean().getTransitions(sourceSort);
			for (OptionDynamicFieldBean odfb : (TreeSet<OptionDynamicFieldBean>) options) {
				if (targetSet.contains(odfb.getOptionIdent()) || sourceSort.equals(odfb.getOptionIdent())) {
					ret.add(odfb);
				}
			}
			options = ret;
		}
		return getOptions();
	}

	/**
	 * A newValue that names an inactive option is always rejected. Otherwise any change is allowed
	 * while transitions are off, and the transitions bean decides when they are on.
	 */
	public boolean isTransition(String oldValue, String newValue) {
		//detekuj, ze tato hodnota nebyla nastavena ve stavu not active and not transition
		for (OptionDynamicFieldBean odfb : (Set<OptionDynamicFieldBean>) options) {
			if (odfb.getOptionIdent().equals(newValue) && !odfb.isActive()) {
				return false;
			}
		}
		return !isActiveTransitions() || getDfOnDfTransitionsBean().isTransition(oldValue, newValue);
	}

}
