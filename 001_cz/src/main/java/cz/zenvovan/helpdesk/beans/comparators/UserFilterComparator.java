/*
 * Orders user filter beans by username with the component id appended as text, compared through
 * CEStringComparator, so one user's filters for different components stay distinct.
 */
package cz.zenvovan.helpdesk.beans.comparators;

import cz.zenvovan.helpdesk.beans.UserFilterBean;

import java.util.Comparator;

import org.ixnorix.CEStringComparator;

public class UserFilterComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		CEStringComparator current = new CEStringComparator();
		UserFilterBean ufb1 = (UserFilterBean) o1;
		UserFilterBean ufb2 = (UserFilterBean) o2;
		return current.compare(ufb1.getUsername() + ufb1.getComponentId(), ufb2.getUsername() + ufb2.getComponentId());
	}

}
