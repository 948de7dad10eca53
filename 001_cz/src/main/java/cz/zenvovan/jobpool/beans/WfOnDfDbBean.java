/*
 * A plain holder for one row of the mapping kept by WfOnDfBean: a dynamicFieldId, a targetDfValue
 * and a targetWfState. WfOnDfBean.getItemsAsList fills all three through the three-argument
 * constructor.
 */
package cz.zenvovan.jobpool.beans;

public class WfOnDfDbBean {

    Integer dynamicFieldId;
    String targetDfValue;
    Integer targetWfState;

    public WfOnDfDbBean() {
    }

	public WfOnDfDbBean(Integer aDynamicField, String aDynPoolField, Integer aTargetWfState) {
		targetDfValue = aDynPoolField;
		targetWfState = aTargetWfState;
		dynamicFieldId = aDynamicField;
	}

	/**
	 * Leaves dynamicFieldId null until setDynamicFieldId is called.
	 */
	public WfOnDfDbBean(String aDynPoolField, Integer aTargetWfState) {
		targetDfValue = aDynPoolField;
		targetWfState = aTargetWfState;
	}
    
	public String getTargetDfValue() {
		return targetDfValue;
	}

	public void setTargetDfValue(String aDynPoolField) {
		this.targetDfValue = aDynPoolField;
	}

	public Integer getTargetWfState() {
		return targetWfState;
	}

	public void setTargetWfState(Integer aTargetWfState) {
		this.targetWfState = aTargetWfState;
	}

	public Integer getDynamicFieldId() {
		return dynamicFieldId;
	}

	public void setDynamicFieldId(Integer aDynamicField) {
		this.dynamicFieldId = aDynamicField;
	}
}
