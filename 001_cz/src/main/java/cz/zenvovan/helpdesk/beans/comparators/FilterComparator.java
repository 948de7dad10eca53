/*
 * Orders filter beans by name followed by the filter id as text, compared through
 * CEStringComparator; equal names are told apart by their ids.
 */
package cz.zenvovan.helpdesk.beans.comparators;

import cz.zenvovan.helpdesk.beans.FilterBean;

import java.util.Comparator;

import org.ixnorix.CEStringComparator;

public class FilterComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		CEStringComparator current = new CEStringComparator();
		FilterBean fb1 = (FilterBean) o1;
		FilterBean fb2 = (FilterBean) o2;
		return current.compare(fb1.getName() + fb1.getIdFilter(), fb2.getName() + fb2.getIdFilter());
	}

}
