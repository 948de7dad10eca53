/*
 * One stored transition row for a dynamic field: when the field holds the source value, the target
 * value is allowed. DfOnDfTransitionsBean builds groups from these rows and turns groups back into
 * rows.
 */
package cz.zenvovan.jobpool.beans;

/**
 * @see DfOnDfTransitionsBean
 *
 */
public class DfOnDfTransitionDbBean {
	
	Integer dynamicFieldId;
	String sourceDfValue;
	String targetDfValue;
	/**
	 * Leaves all three fields null.
	 */
	public DfOnDfTransitionDbBean() {
	}
	public DfOnDfTransitionDbBean(Integer dynamicFieldId, String sourceDfValue, String targetDfValue) {
		this.dynamicFieldId = dynamicFieldId;
		this.sourceDfValue = sourceDfValue;
		this.targetDfValue = targetDfValue;
	}
	/**
	 * Leaves dynamicFieldId null; DfOnDfTransitionsBean's list constructor reads only the two
	 * values, so the id is not needed there.
	 */
	public DfOnDfTransitionDbBean(String sourceDfValue, String targetDfValue) {
		this.sourceDfValue = sourceDfValue;
		this.targetDfValue = targetDfValue;
	}
	public Integer getDynamicFieldId() {
		return dynamicFieldId;
	}
	public void setDynamicFieldId(Integer dynamicFieldId) {
		this.dynamicFieldId = dynamicFieldId;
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
