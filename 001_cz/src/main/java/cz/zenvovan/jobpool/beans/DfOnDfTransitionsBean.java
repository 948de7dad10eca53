/*
 * Groups the allowed transitions of one dynamic field as a map from each source value to a sorted
 * set of target values. Rows from DfOnDfTransitionDbBean are merged into the map by addTransition,
 * and getTransitionsAsList turns the map back into rows stamped with this bean's field id. Lookups
 * for an unknown source return a new empty set instead of null.
 */
package cz.zenvovan.jobpool.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DfOnDfTransitionsBean {
	
	Integer dynamicFieldId;
	/**
	 * Can be null only through the two-argument constructor; addTransition and
	 * getTransitionsAsList create a map on demand.
	 */
	Map<String, Set<String>> transitions;

	public DfOnDfTransitionsBean() {
		// The null call goes to the single-Integer constructor, so the id is null but the map is
		// an empty HashMap.
		this(null);
	}
	
	/**
	 * @param dynamicFieldId
	 * @param transitions mapa source hodnota pole listu mozych hodnot
	 */
	public DfOnDfTransitionsBean(Integer dynamicFieldId, Map<String, Set<String>> transitions) {
		this.dynamicFieldId = dynamicFieldId;
		this.transitions = transitions;
	}
	
	public DfOnDfTransitionsBean(Integer dynamicFieldId) {
		this(dynamicFieldId, new HashMap<String, Set<String>>());
	}
	
	/**
	 * Takes the field id from the parameter and ignores the ids on the rows; duplicate
	 * source–target rows collapse into one entry.
	 */
	public DfOnDfTransitionsBean(Integer dynamicFieldId, List<DfOnDfTransitionDbBean> transitions) {
		this(dynamicFieldId);
		for (DfOnDfTransitionDbBean transition:transitions) {
			addTransition(transition.getSourceDfValue(), transition.getTargetDfValue());
		}
	}

	/**
	 * Adding A→x, then A→y, then A→x leaves {A: [x, y]}. A null target throws NullPointerException
	 * because the TreeSet uses natural ordering, while a null source is accepted as a HashMap key.
	 */
	public void addTransition(String sourceDfValue, String targetDfValue) {
		if (transitions == null) {
			transitions = new HashMap<String, Set<String>>();
		}
		
		Set<String> sourceTran = transitions.get(sourceDfValue);
		if (sourceTran == null) {
			sourceTran = new TreeSet<String>();
			transitions.put(sourceDfValue, sourceTran);
		}
		
		sourceTran.add(targetDfValue);
	}
	
	/**
	 * For a known source this returns the stored set itself, so a caller that modifies it changes
	 * the bean. The empty set returned for an unknown source is not stored.
	 */
	public Set<String> getTransitions(String sourceDfValue) {
		if (transitions == null) {
			return new HashSet<String>();
		}
		
		Set<String> ret = transitions.get(sourceDfValue);
		return ret != null ? ret : new HashSet<String>();
	}
	
	/**
	 * Prvni uroven je zdrojova hodnota, druha hodnota je cil
	 */
	public List<List<String>> getTransitionsAsMatrix() {
		// jeste nema implementaci
		List<List<String>> l = new ArrayList<List<String>>();
		l.add(new ArrayList<String>());
		return l;
	}
	
	public boolean isTransition(String sourceDfValue, String targetDfValue) {
		// An unknown source yields an empty set, so the answer is false.
		Set<String> trans = getTransitions(sourceDfValue);
		
		return trans != null && trans.contains(targetDfValue);
	}
	
	/**
	 * With id 5 and {A: [x, y]}, the result holds the rows (5, A, x) and (5, A, y). Targets come
	 * out in sorted order within each source, but the order of the sources follows HashMap
	 * iteration and is not fixed.
	 */
	public List<DfOnDfTransitionDbBean> getTransitionsAsList() {
		List<DfOnDfTransitionDbBean> array = new ArrayList<DfOnDfTransitionDbBean>();
		
		if (transitions == null) {
			transitions = new HashMap<String, Set<String>>();
		}
		
		for (String key:transitions.keySet()) {
			Set<String> set = transitions.get(key);
			for (String key2:set) {
				array.add(new DfOnDfTransitionDbBean(dynamicFieldId, key, key2));
			}
		}
		
		return array;
	}

	public void setDynamicFieldId(Integer dynamicFieldId) {
		this.dynamicFieldId = dynamicFieldId;
	}

	public Integer getDynamicFieldId() {
		return dynamicFieldId;
	}
}
