/*
 * Holds the settings of one dynamic field tied to a jobpool id: its ids, sort position, active
 * flag and three raw maps for access, visibility and visibility in the overview. The maps are
 * stored and returned exactly as given. getVisibleInOverview falls back to the visible map, so the
 * two differ only once an overview map with entries is set.
 */
package cz.zenvovan.helpdesk.beans;

import java.util.Map;

public class UsedDynamicFieldBean {

    private int id;   
    private int idDynamicField;
    private int idJobpool;
    private Map access;
    private Map visible;
    private Map visibleInOverview;   
    private boolean active;
    private int sort;
    
    public int getId() {
        return id;
    }
    public int getIdDynamicField() {
        return idDynamicField;
    }
    public int getIdJobpool() {
        return idJobpool;
    }
    public Map getAccess() {
        return access;
    }
    public Map getVisible() {
        return visible;
    }
    public Map getVisibleInOverview() {
    	// An empty overview map counts as unset too; if visible is also null, the result is null.
    	if (visibleInOverview == null || visibleInOverview.size() == 0)
    		return visible;
        return visibleInOverview;
    }
    public boolean isActive() {
        return active;
    }
    public int getSort() {
        return sort;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setIdDynamicField(int idDynamicField) {
        this.idDynamicField = idDynamicField;
    }
    public void setIdJobpool(int idJobpool) {
        this.idJobpool = idJobpool;
    }
    public void setAccess(Map access) {
        this.access = access;
    }
    public void setVisible(Map visible) {
        this.visible = visible;
    }
    public void setVisibleInOverview(Map visibleInOverview) {
        this.visibleInOverview = visibleInOverview;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    
    
}
