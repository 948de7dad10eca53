/*
 * Keeps a used dynamic field as metatags of a component (ids, sort, active flag) plus three
 * in-memory role maps for access, visibility and visibility in overview, each persisted as a
 * versioned record set. The load methods rebuild a map from the record marked Published. The save
 * methods unpublish every published record and store a new one with the next version number.
 * Callers edit the maps through setAccess, setVisible or setFromBean, then call the save methods.
 * loadVisibles and saveVisibles also handle the overview set.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HelpdeskUsedDynamicFieldImpl extends
		AbstractComponentImpl implements HelpdeskUsedDynamicField {

	/**
	 * access maps a role Integer to a map from status Integer to Boolean; visible and
	 * visibleInOverview map a role Integer to a Boolean.
	 */
	protected HashMap access, visible, visibleInOverview;

	public HelpdeskUsedDynamicFieldImpl() {
		super();
		access = new HashMap();
		visible = new HashMap();
		visibleInOverview = new HashMap();
	}

	/**
	 * Fixed type code returned for this component class.
	 */
	public int getComponentType() {
		return 12;
	}

	public int getIdDynamicField() {
		return getMetatagAsInt(226);
	}

	public void setIdDynamicField(int field) {
		setMetatagAsInt(226, field);
	}

	public int getIdJobpool() {
		return getMetatagAsInt(227);
	}

	public void setIdJobpool(int pool) {
		setMetatagAsInt(227, pool);
	}
	
	public int getSort() {
		return getMetatagAsInt(241);
	}
	
	public void setSort(int sort) {
		setMetatagAsInt(241, sort);
	}

	public RecordSet getAccesses() {
		return getMetatagAsRecordSet(230);
	}

	public void setAccesses(RecordSet accesses) {
		setMetatagAsRecordSet(230, accesses);
	}

	public RecordSet getVisibles() {
		return getMetatagAsRecordSet(229);
	}

	public RecordSet getVisiblesInOverview() {
		return getMetatagAsRecordSet(9999);
	}

	public void setVisibles(RecordSet visibles) {
		setMetatagAsRecordSet(229, visibles);
	}

	public void setVisiblesInOverview(RecordSet visibles) {
		setMetatagAsRecordSet(9999, visibles);
	}

	public int getActive() {
		return getMetatagAsInt(228);
	}

	public void setActive(int active) {
		setMetatagAsInt(228, active);
	}

	/**
	 * Writes the access map as a new published version and keeps older versions as unpublished
	 * records in the same set.
	 */
	public void saveAccesses() {
		RecordSet rs = getAccesses();
		Collection last = rs.getAllRecords().getSubset("Published", true).getRecords();
		int version = 0;
		Iterator i;
		synchronized (last) {
			for (i = last.iterator(); i.hasNext(); ) {
				Record lastRecord = (Record) i.next();
				lastRecord.setField("Published", false);
				// With no published record the version stays 0, so the new record gets version 1;
				// with several published records the version of whichever is iterated last is
				// used.
				version = lastRecord.getFieldAsInteger("Version");
				rs.store(lastRecord);
			}
		}
		version++;
		Record record = rs.newRecord();
		record.setField("Published", true);
		record.setField("Version", version);
		Set accessSet = access.keySet();
		synchronized (accessSet) {
			for (i = accessSet.iterator(); i.hasNext(); ) {
				Integer role = (Integer) i.next();
				// Every status in statusList must have a Boolean in pom, or booleanValue throws;
				// setAccess pre-fills all of them with FALSE for this reason.
				Map pom = (Map) access.get(role);
				// one '0'/'1' character per status in statusList order
				char[] state = new char[statusList.length];
				for (int j=0;j<statusList.length;j++) {
					Boolean data = (Boolean) pom.get(new Integer(statusList[j]));
					if (data.booleanValue()) {
						state[j] = '1';
					} else {
						state[j] = '0';
					}
				}
				// Example: if role 5 has TRUE only for statuses 0 and 10, the field "5" gets
				// "11000000000", eleven characters for the eleven statuses.
				record.setField(role.toString(), new String(state));
			}
		}
		rs.store(record);

		// The set is written back only after the old records are unpublished and the new one is
		// stored, so one write carries both changes.
		setAccesses(rs);
	}

	/**
	 * Rebuilds access from the published record: each field other than Published and Version is a
	 * role whose string is decoded back into one Boolean per status.
	 */
	public void loadAccesses() {
		RecordSet rs = getAccesses();
		Collection last = rs.getAllRecords().getSubset("Published", true).getRecords();
		access.clear();
		synchronized (last) {
			Iterator iter = last.iterator();
			while (iter.hasNext()) {
				Record record = (Record) iter.next();
				Collection names = record.getFieldNames();
				synchronized (names) {
					for (iter = names.iterator(); iter.hasNext(); ) {
						String role = (String) iter.next();
						// Published and Version are bookkeeping fields, not roles; without this
						// skip new Integer would fail on them.
						if (role.equals("Published") || role.equals("Version")) {
							continue;
						}
						String state = record.getField(role);
						char[] pole = state.toCharArray();
						Map pom = new HashMap(pole.length);
						for (int i=0;i<statusList.length;i++) {
							Boolean data;
							// A string shorter than statusList reads as false for the missing
							// statuses: "101" gives true for 0 and 20 and false for every other
							// status.
							if (i < pole.length) {
								if (pole[i] == '1') {
									data = new Boolean("true");
								} else {
									data = new Boolean("false");
								}
							} else {
								data = new Boolean("false");
							}
							pom.put(new Integer(statusList[i]), data);
						}
						// Role field names must be numeric, or new Integer throws
						// NumberFormatException.
						access.put(new Integer(role), pom);
					}
				}
			}
		}
	}
	
	/**
	 * Grants one status to a role. A role seen for the first time gets every status set to FALSE
	 * first, so saveAccesses finds a value for each one. A status not in statusList is still put
	 * into the map but is never saved.
	 */
	public void setAccess(int role, int state) {
		Map pom = (Map) access.get(new Integer(role));
		if (pom == null) {
			pom = new HashMap(statusList.length);
			for (int i=0;i<statusList.length;i++) {
				pom.put(new Integer(statusList[i]), Boolean.FALSE);
			}
			access.put(new Integer(role), pom);
		}
		pom.put(new Integer(state), Boolean.TRUE);
	}
	
	public Map getAccessMap() {
		// HashMap.clone is shallow: the outer map is new, but the per-role status maps are still
		// shared with this object.
		return (Map) access.clone();
	}

	/**
	 * Same versioning scheme as saveAccesses, storing each role's visibility as 1 or 0 through the
	 * boolean setField.
	 */
	public void saveVisibles() {
		RecordSet rs = getVisibles();
		int version = 0;
		Collection last = rs.getAllRecords().getSubset("Published", true).getRecords();
		Iterator i;
		synchronized (last) {
			for (i = last.iterator(); i.hasNext(); ) {
				Record lastRecord = (Record) i.next();
				lastRecord.setField("Published", false);
				version = lastRecord.getFieldAsInteger("Version");
				rs.store(lastRecord);
			}
		}
		version++;
		Record record = rs.newRecord();
		record.setField("Published", true);
		record.setField("Version", version);
		Set visibleSet = visible.keySet();
		synchronized (visibleSet) {
			for (i = visibleSet.iterator(); i.hasNext(); ) {
				Integer role = (Integer) i.next();
				Boolean isVisible = (Boolean) visible.get(role);
				record.setField(role.toString(), isVisible.booleanValue());
			}
		}
		rs.store(record);

		setVisibles(rs);
		
		// Saving visibility also saves the overview visibility, so one call persists both sets.
		saveVisiblesInOverview();
	}
	
	public void loadVisibles() {
		RecordSet rs = getVisibles();
		visible.clear();
		Collection last = rs.getAllRecords().getSubset("Published", true).getRecords();
		synchronized (last) {
			Iterator iter = last.iterator();
			while (iter.hasNext()) {
				Record record = (Record) iter.next();
				Collection names = record.getFieldNames();
				synchronized (names) {
					for (iter = names.iterator(); iter.hasNext(); ) {
						String role = (String) iter.next();
						if (role.equals("Published") || role.equals("Version")) {
							continue;
						}
						String isVisible = record.getField(role);
						Boolean data;
						// Only the exact value "1" counts as visible; any other string loads as
						// false.
						if (isVisible.equals("1")) {
							data = new Boolean("true");
						} else {
							data = new Boolean("false");
						}
						visible.put(new Integer(role), data);
					}
				}
			}
		}

		// Loading visibility also reloads the overview map from its own record set.
		loadVisiblesInOverview();
	}
	
	/**
	 * Versions the overview map in a separate record set, using the same unpublish-then-add steps
	 * as saveVisibles.
	 */
	public void saveVisiblesInOverview() {
		RecordSet rs = getVisiblesInOverview();
		int version = 0;
		Collection last = rs.getAllRecords().getSubset("Published", true).getRecords();
		Iterator i;
		synchronized (last) {
			for (i = last.iterator(); i.hasNext(); ) {
				Record lastRecord = (Record) i.next();
				lastRecord.setField("Published", false);
				version = lastRecord.getFieldAsInteger("Version");
				rs.store(lastRecord);
			}
		}
		version++;
		Record record = rs.newRecord();
		record.setField("Published", true);
		record.setField("Version", version);
		Set visibleSet = visibleInOverview.keySet();
		synchronized (visibleSet) {
			for (i = visibleSet.iterator(); i.hasNext(); ) {
				Integer role = (Integer) i.next();
				Boolean isVisible = (Boolean) visibleInOverview.get(role);
				record.setField(role.toString(), isVisible.booleanValue());
			}
		}
		rs.store(record);

		setVisiblesInOverview(rs);
	}
	
	public void loadVisiblesInOverview() {
		RecordSet rs = getVisiblesInOverview();
		visibleInOverview.clear();
		Collection last = rs.getAllRecords().getSubset("Published", true).getRecords();
		synchronized (last) {
			Iterator iter = last.iterator();
			while (iter.hasNext()) {
				Record record = (Record) iter.next();
				Collection names = record.getFieldNames();
				synchronized (names) {
					for (iter = names.iterator(); iter.hasNext(); ) {
						String role = (String) iter.next();
						if (role.equals("Published") || role.equals("Version")) {
							continue;
						}
						String isVisible = record.getField(role);
						Boolean data;
						if (isVisible.equals("1")) {
							data = new Boolean("true");
						} else {
							data = new Boolean("false");
						}
						visibleInOverview.put(new Integer(role), data);
					}
				}
			}
		}
	}
	
	/**
	 * Changes only the visible map; visibleInOverview is filled only by loadVisiblesInOverview or
	 * setFromBean.
	 */
	public void setVisible(int role, boolean isVisible) {
		visible.put(new Integer(role), new Boolean(isVisible));
	}
	
	public Map getVisibleMap() {
		return (Map) visible.clone();
	}
	
	public Map getVisibleInOverviewMap() {
		return (Map) visibleInOverview.clone();
	}
	
	public UsedDynamicFieldBean getAsBean() {
		UsedDynamicFieldBean bean = new UsedDynamicFieldBean();
		bean.setId(getComponentId());
		bean.setIdDynamicField(getIdDynamicField());
		bean.setIdJobpool(getIdJobpool());
		
		bean.setAccess(getAccessMap());
		bean.setVisible(getVisibleMap());
		bean.setVisibleInOverview(getVisibleInOverviewMap());
		// The active metatag is an int, and only the value 1 maps to true.
		bean.setActive(getActive() == 1);
		bean.setSort(getSort());
		return bean;
	}
	
	public void setFromBean(UsedDynamicFieldBean bean) {
		setIdDynamicField(bean.getIdDynamicField());
		setIdJobpool(bean.getIdJobpool());
		// The reverse of getAsBean: true is stored as 1 and false as 0.
		setActive(bean.isActive() ? 1 : 0);
		setSort(bean.getSort());
		
		// The bean's maps are used directly, not copied, and must be HashMap instances or the
		// casts throw ClassCastException; the new maps take effect in storage only after the save
		// methods run.
		access = (HashMap) bean.getAccess();
		visible = (HashMap) bean.getVisible();
		visibleInOverview = (HashMap) bean.getVisibleInOverview();
	}
}
