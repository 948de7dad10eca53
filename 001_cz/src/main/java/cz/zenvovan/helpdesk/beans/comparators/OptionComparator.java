/*
 * Orders option beans by ascending sort value and, when the sorts are equal, by ascending id; for
 * sorts 2 and 5 it returns -3.
 */
package cz.zenvovan.helpdesk.beans.comparators;

import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;

import java.util.Comparator;

public class OptionComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		OptionDynamicFieldBean odfb1 = (OptionDynamicFieldBean) o1;
		OptionDynamicFieldBean odfb2 = (OptionDynamicFieldBean) o2;
		return (odfb1.getSort() != odfb2.getSort()) ? (odfb1.getSort() - odfb2.getSort()) : (odfb1.getId() - odfb2.getId());
	}

}
