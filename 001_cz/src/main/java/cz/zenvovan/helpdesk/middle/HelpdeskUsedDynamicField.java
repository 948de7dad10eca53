/*
 * Declares the deprecated contract for a dynamic field used in a job pool: numeric ids, sort order
 * and an active flag, plus per-role access and visibility data that are edited in memory and moved
 * to and from record sets by the load and save methods.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;

import java.util.Map;

/**
 * This interface is deprecated.
 */
@Deprecated
public interface HelpdeskUsedDynamicField extends AbstractComponent {
	/**
	 * The order matters: each saved access string holds one character per entry, in exactly this
	 * order, so reordering it changes the meaning of stored data.
	 */
	public static final int[] statusList = {0, 10, 20, 25, 30, 35, 2, 1, 3, 201, 202};

	public int getIdDynamicField();
	public void setIdDynamicField(int idDF);
	public int getIdJobpool();
	public void setIdJobpool(int idPool);
	public int getSort();
	public void setSort(int sort);
	public RecordSet getAccesses();
	public void setAccesses(RecordSet accesses);
	public RecordSet getVisibles();
	public RecordSet getVisiblesInOverview();
	public void setVisibles(RecordSet visibles);
	public int getActive();
	public void setActive(int active);
	public void saveAccesses();
	public void loadAccesses();
	public void setAccess(int roleId, int custAccess);
	public Map getAccessMap();
	public void saveVisibles();
	public void loadVisibles();
	public void saveVisiblesInOverview();
	public void loadVisiblesInOverview();
	public void setVisible(int roleId, boolean visible);
	public Map getVisibleMap();
	public UsedDynamicFieldBean getAsBean();
	public void setFromBean(UsedDynamicFieldBean bean);
}
