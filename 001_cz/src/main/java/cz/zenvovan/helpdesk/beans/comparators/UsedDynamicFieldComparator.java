/*
 * Orders used dynamic fields by ascending sort value, then by dynamic field id, so entries with
 * equal sort stay apart in a TreeSet.
 */
package cz.zenvovan.helpdesk.beans.comparators;

import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;

import java.util.Comparator;

public class UsedDynamicFieldComparator implements Comparator<UsedDynamicFieldBean> {

	public int compare(UsedDynamicFieldBean udf1, UsedDynamicFieldBean udf2) {
		return (udf1.getSort() != udf2.getSort()) ? (udf1.getSort() - udf2.getSort()) : (udf1.getIdDynamicField() - udf2.getIdDynamicField());
	}

}
