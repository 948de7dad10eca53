/*
 * Flat row form of one mapping: for a dynamic field and a target workflow state, it holds the
 * source field value and the target value it maps to. DfOnWfBean builds these rows from its nested
 * map and reads targetWfState, sourceDfValue and targetDfValue back when loading them.
 */
package cz.zenvovan.jobpool.beans;

public class DfOnWfDbBean {
	Integer dynamicFieldId;

	Integer targetWfState;

	String sourceDfValue;

	String targetDfValue;
	
	public DfOnWfDbBean() {
		
	}

	public DfOnWfDbBean(Integer dynamicFieldId, Integer targetWfState,
			String sourceDfValue, String targetDfValue) {
		super();
		this.dynamicFieldId = dynamicFieldId;
		this.targetWfState = targetWfState;
		this.sourceDfValue = sourceDfValue;
		this.targetDfValue = targetDfValue;
	}
	
	/**
	 * Leaves dynamicFieldId null. The rows DfOnWfBean builds use the four-argument form, and its
	 * list constructor takes the field id from its own argument, not from the rows.
	 */
	public DfOnWfDbBean(Integer targetWfState,
			String sourceDfValue, String targetDfValue) {
		super();
		this.targetWfState = targetWfState;
		this.sourceDfValue = sourceDfValue;
		this.targetDfValue = targetDfValue;
	}

	public Integer getDynamicFieldId() {
		return dynamicFieldId;
	}

	public void setDynamicFieldId(Integer dynamicFieldId) {
		this.dynamicFieldId = dynamicFieldId;
	}

	public Integer getTargetWfState() {
		return targetWfState;
	}

	public void setTargetWfState(Integer targetWfState) {
		this.targetWfState = targetWfState;
	}

	public String getSourceDfValue() {
		return sourceDfValue;
	}

	public void setSourceDfValue(String sourceDfValue) {
		this.sourceDfValue = sourceDfValue;
	}

	public String getTargetDfValue() {
		return targetDfValue;
	}

	public void setTargetDfValue(String targetDfValue) {
		this.targetDfValue = targetDfValue;
	}
}
