/*
 * Holds, for one dynamic field, a lookup from workflow state to a map of source field value to
 * target field value, and converts between that nested form and flat DfOnWfDbBean rows. Rows come
 * in through the list constructor or addItem and are read back by getItem. getItemsAsList turns
 * them back into rows and stamps each row with this bean's field id.
 */
package cz.zenvovan.jobpool.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Přenosový objekt pro manipulaci s dynamickou nastavení dynamických polí na
 * stavech pracovního postupu
 */
public class DfOnWfBean {
	Integer dynamicFieldId;

	/**
	 * The outer key is the target workflow state and the inner map goes from source value to
	 * target value. It stays null after the list constructor when the row list is empty.
	 */
	Map<Integer, Map<String, String>> items;

	/**
	 * Each row's own dynamicFieldId is ignored in favour of the argument. Rows go through addItem,
	 * so a later row with the same state and source value overwrites the earlier target.
	 */
	public DfOnWfBean(Integer dynamicFieldId, List<DfOnWfDbBean> dbItems) {
		this.dynamicFieldId = dynamicFieldId;
		for (DfOnWfDbBean dbItem : dbItems) {
			addItem(dbItem.getTargetWfState(), dbItem.getSourceDfValue(),
					dbItem.getTargetDfValue());
		}
	}

	public DfOnWfBean(Integer dynamicFieldId) {
		this.dynamicFieldId = dynamicFieldId;
		items = new HashMap<Integer, Map<String, String>>();
	}

	public DfOnWfBean() {
		this(null);
	}

	public void addItem(Integer wfState, String sourceDfValue,
			String targetDfValue) {
		// Created lazily because the list constructor does not allocate the map.
		if (items == null) {
			items = new HashMap<Integer, Map<String, String>>();
		}
		Map<String, String> list = items.get(wfState);
		if (list == null) {
			list = new HashMap<String, String>();
			items.put(wfState, list);
		}
		list.put(sourceDfValue, targetDfValue);
	}

	/**
	 * Returns null when nothing is mapped for the state, or for the value within that state.
	 */
	public String getItem(Integer wfState, String dfValue) {
		if (items == null) {
			return null;
		}
		Map<String, String> map = items.get(wfState);
		if (map == null) {
			return null;
		}
		return map.get(dfValue);
	}

	public Map<Integer, Map<String, String>> getItems() {
		return items;
	}

	public Integer getDynamicFieldId() {
		return dynamicFieldId;
	}

	/**
	 * Flattens the map into one row per (state, source value) pair, in HashMap iteration order.
	 * For example, {10: {"A": "B", "C": "D"}} gives two rows with state 10.
	 */
	public List<DfOnWfDbBean> getItemsAsList() {
		List<DfOnWfDbBean> array = new ArrayList<DfOnWfDbBean>();
		if (items == null) {
			items = new HashMap<Integer, Map<String, String>>();
		}
		for (Integer key : items.keySet()) {
			Map<String, String> map = items.get(key);
			for (String key2 : map.keySet()) {
				array.add(new DfOnWfDbBean(dynamicFieldId, key, key2, map
						.get(key2)));
			}
		}
		return array;
	}

	public void setDynamicFieldId(Integer dynamicFieldId) {
		this.dynamicFieldId = dynamicFieldId;
	}

}
