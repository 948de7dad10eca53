/*
 * Declares a customer-scoped dynamic form field: its type code, sort order, default value, two int
 * limits, name, and system and active-transitions flags, plus labels and selectable options.
 * Labels and options can be loaded from the store, loaded from a supplied Collection, or set one
 * at a time, then written with saveLabels and saveOptions. The whole field converts to and from
 * DynamicFieldBean.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;

import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

public interface HelpdeskDynamicField extends AbstractComponent {
	
	/**
	 * Field type codes run contiguously from 1 to 12, each a distinct int.
	 */
	public static final int RADIOBUTTON = 1;
	public static final int SELECTBOX = 2;
	public static final int CHECKBOX = 3;
	public static final int TEXTAREA = 4;
	public static final int TEXTFIELD = 5;
	public static final int EXTERN_SELECTBOX = 6;
	public static final int HIDDEN = 7;
	public static final int TEXTFIELD_WITH_AJAX = 8;
	public static final int DATE = 9;
	public static final int COUNTER = 10; 
	public static final int DATETIME = 11;
	public static final int NUMBER = 12;
	
	public int getType();
	public void setType(int type);
	public RecordSet getLabels();
	public void setLabels(RecordSet labels);
	public int getSort();
	public void setSort(int sort);
	public String getDefaultValue();
	public void setDefaultValue(String defaultValue);
	public int getLimit1();
	public void setLimit1(int limit1);
	public int getLimit2();
	public void setLimit2(int limit2);
	public int getIdCustomer();
	public void setIdCustomer(int idCustomer);
	public void saveLabels();
	public void loadLabels();
	public void loadLabels(Collection labels);
	public void setLabel(LabelBean label);
	public Map getLabelsMap();
	public void setOption(OptionDynamicFieldBean option);
	/**
	 * Options come back as a TreeSet, so they are kept in sorted order without duplicates.
	 */
	public TreeSet getOptionsSet();
	public void loadOptions(Collection options);
	public void loadOptions();
	public void saveOptions();
	public void setFromBean(DynamicFieldBean bean);
	public DynamicFieldBean getAsBean();
	public void setName(String name);
	public String getName();
	public void deleteLabels();
	public void setSystem(boolean system);
	public boolean isSystem();
	public void setActiveTransitions(boolean activeTransitions);
	public boolean isActiveTransitions();
	
}
