/*
 * Orders dynamic field beans by their show label with the id appended as text, so two fields with
 * the same label still compare as different.
 */
package cz.zenvovan.helpdesk.beans.comparators;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;

import java.util.Comparator;

import org.ixnorix.CEStringComparator;

public class DynamicFieldComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		CEStringComparator current = new CEStringComparator();
		DynamicFieldBean df1 = (DynamicFieldBean) o1;
		DynamicFieldBean df2 = (DynamicFieldBean) o2;
		return current.compare(df1.getShowLabel() + df1.getId(), df2.getShowLabel() + df2.getId());

	}

}
