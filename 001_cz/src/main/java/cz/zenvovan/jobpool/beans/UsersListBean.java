/*
 * Holds a list of User objects alongside several lists meant for page selection widgets. These are
 * one combined list of Struts label/value pairs, four lists named after roles and typed as plain
 * Object, and three more label/value lists for other, active and closed entries. The bean does no
 * filling or sorting itself; callers fill the lists through the getters or swap them through the
 * setters.
 */
package cz.zenvovan.jobpool.beans;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.struts.webapp.example.LabelValueBean;

public class UsersListBean {
	private List<User> list = new LinkedList<User>();
	private List<LabelValueBean> listselect = new ArrayList<LabelValueBean>();
	private List<Object> jobmasters = new ArrayList<Object>();
	private List<Object> jobmastermanagers = new ArrayList<Object>();
	private List<Object> managers = new ArrayList<Object>();
	private List<Object> developers = new ArrayList<Object>();
	private List<LabelValueBean> others = new ArrayList<LabelValueBean>();
	private List<LabelValueBean> othersActive = new ArrayList<LabelValueBean>();
	private List<LabelValueBean> othersClosed = new ArrayList<LabelValueBean>();

	public UsersListBean() {
		// The field initialisers already created empty lists, so after construction every list is
		// empty and none is null.
		list.clear();
		listselect.clear();
		jobmasters.clear();
		jobmastermanagers.clear();
		managers.clear();
		developers.clear();
		others.clear();
		othersActive.clear();
		othersClosed.clear();
	}

	/**
	 * Getters return the live list, not a copy, so changes a caller makes show up in this bean.
	 */
	public List<User> getList() {
		return list;
	}

	/**
	 * Setters keep the caller's list object; a null argument makes the matching getter return
	 * null.
	 */
	public void setList(List<User> list) {
		this.list = list;
	}

	public List<LabelValueBean> getListselect() {
		return listselect;
	}

	public void setListselect(List<LabelValueBean> listselect) {
		this.listselect = listselect;
	}

	public List<Object> getJobmasters() {
		return jobmasters;
	}

	public void setJobmasters(List<Object> jobmasters) {
		this.jobmasters = jobmasters;
	}

	public List<Object> getJobmastermanagers() {
		return jobmastermanagers;
	}

	public void setJobmastermanagers(List<Object> jobmastermanagers) {
		this.jobmastermanagers = jobmastermanagers;
	}

	public List<Object> getManagers() {
		return managers;
	}

	public void setManagers(List<Object> managers) {
		this.managers = managers;
	}

	public List<Object> getDevelopers() {
		return developers;
	}

	public void setDevelopers(List<Object> developers) {
		this.developers = developers;
	}

	public List<LabelValueBean> getOthers() {
		return others;
	}

	public void setOthers(List<LabelValueBean> others) {
		this.others = others;
	}

	public List<LabelValueBean> getOthersActive() {
		return othersActive;
	}

	public void setOthersActive(List<LabelValueBean> othersActive) {
		this.othersActive = othersActive;
	}

	public List<LabelValueBean> getOthersClosed() {
		return othersClosed;
	}

	public void setOthersClosed(List<LabelValueBean> othersClosed) {
		this.othersClosed = othersClosed;
	}
}
