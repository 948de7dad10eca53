/*
 * Keeps, for one dynamicFieldId, a map from a targetDfValue string to a targetWfState integer, and
 * turns it into flat WfOnDfDbBean rows. The map may be null: every accessor here either returns
 * null or first puts an empty HashMap in its place.
 */
package cz.zenvovan.jobpool.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WfOnDfBean {

    Integer dynamicFieldId;
    Map<String, Integer> items;

    /**
     * Stores the caller's map reference without copying, so later changes made through either side
     * are seen by both.
     */
    public WfOnDfBean(Integer aDynamicFieldId, Map<String, Integer> aItems) {
    	dynamicFieldId = aDynamicFieldId;
    	items = aItems;
    }

    public WfOnDfBean()
    {
        this(null, new HashMap<String, Integer>());
    }

    public void addItem(String targetDfValue, Integer targetWfState) {
        if (items == null)
        {
            items = new HashMap<String, Integer>();
        }
        // A key that is already present has its earlier state replaced.
        items.put(targetDfValue, targetWfState);
    }

    public Integer getItem(String targetDfValue) {
        if (items == null)
        {
            return null;
        }
        return items.get(targetDfValue);
    }

    public Map<String, Integer> getItems() {
    	if (items == null) {
    		items = new HashMap<String, Integer>();
    	}
        return items;
    }

    public Integer getDynamicFieldId() {
        return dynamicFieldId;
    }

    /**
     * Builds one row per key, each with this bean's dynamicFieldId, in the map's key order. An
     * empty or null map gives an empty list.
     */
    public List<WfOnDfDbBean> getItemsAsList() {
        List<WfOnDfDbBean> array = new ArrayList<WfOnDfDbBean>();
        if (items == null) {
			items = new HashMap<String, Integer>();
        }
        for (String key : this.items.keySet()) {
            array.add(new WfOnDfDbBean(this.dynamicFieldId, key, this.items.get(key)));
        }
        return array;
    }

    public void setDynamicFieldId(Integer aDynamicField) {
        this.dynamicFieldId = aDynamicField;
    }
}
