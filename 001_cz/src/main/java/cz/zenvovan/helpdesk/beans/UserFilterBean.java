/*
 * Carries one user's filter settings as plain values: user and filter ids, username, access and
 * visibility strings, a component id and a list of jobs. Every id is held as a String, and each
 * getter returns its field as stored, so an unset field reads as null.
 */
package cz.zenvovan.helpdesk.beans;

import java.util.ArrayList;

public class UserFilterBean {
                                    
    private String username;
    private String access;
    private String visible;
    private String idUser;
    private String idFilter;
    private String componentId;
    /**
     * Raw ArrayList whose element type is not fixed here; the setter stores the caller's list
     * itself rather than a copy.
     */
    private ArrayList jobsList;
    
    
    public String getAccess() {
        return access;
    }
    public String getIdUser() {
        return idUser;
    }
    public String getUsername() {
        return username;
    }
    public String getVisible() {
        return visible;
    }
    public String getComponentId() {
        return componentId;
    }
    public ArrayList getJobsList() {
        return jobsList;
    }
    public String getIdFilter() {
        return idFilter;
    }
    public void setAccess(String access) {
        this.access = access;
    }
    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setVisible(String visible) {
        this.visible = visible;
    }
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
    public void setJobsList(ArrayList jobsList) {
        this.jobsList = jobsList;
    }
    public void setIdFilter(String idFilter) {
        this.idFilter = idFilter;
    }
    
    
  
}
