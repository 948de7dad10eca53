/*
 * Holds one dynamic field value of a job, keyed by job id and field id, in typed slots for text,
 * number, radio choice and date. The number and radio setters also write a non-null value into
 * valueString, so valueString holds the text of whichever was set last. Dates are kept only as
 * epoch milliseconds in valueDateLong and are turned into a Date on read.
 */
package cz.zenvovan.jobpool.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamicFieldValue {

  private Integer jobId;
  private Integer dynamicFieldId;
  private String valueString;
  private Double valueNumber;
  private String valueRadioSelect;
  private Long valueDateLong;

  public DynamicFieldValue() {
  }
  
  public DynamicFieldValue(Integer jobId, Integer dynamicFieldId, String valueString) {
      this.jobId = jobId;
      this.dynamicFieldId = dynamicFieldId;
      this.valueString = valueString;
  }

  public Integer getJobId() {
    return jobId;
  }

  public void setJobId(Integer jobId) {
    this.jobId = jobId;
  }

  public Integer getDynamicFieldId() {
    return dynamicFieldId;
  }

  public void setDynamicFieldId(Integer dynamicFieldId) {
    this.dynamicFieldId = dynamicFieldId;
  }

  public String getValueString() {
    return valueString;
  }

  public void setValueString(String valueString) {
    this.valueString = valueString;
  }

  public Double getValueNumber() {
    return valueNumber;
  }

  /**
   * A non-null number is mirrored as text, so 2.5 becomes "2.5" and 3 becomes "3.0". Null clears
   * only valueNumber and leaves the old text in valueString.
   */
  public void setValueNumber(Double valueNumber) {
    this.valueNumber = valueNumber;
    if (valueNumber != null) {
      this.valueString = String.valueOf(valueNumber);
    }
  }
  
  /**
   * Adds two numeric strings and stores the sum, so "1.5" and "2" give 3.5 and valueString "3.5".
   * Non-numeric input throws NumberFormatException and null input throws NullPointerException,
   * before any field changes.
   */
  public void setValueNumber(String oldValueDouble, String newValueDouble) throws Exception{
      setValueNumber(Double.valueOf(Double.parseDouble(oldValueDouble) + Double.parseDouble(newValueDouble)));
  }

  public String getValueRadioSelect() {
    return valueRadioSelect;
  }

  public void setValueRadioSelect(String valueRadioSelect) {
    this.valueRadioSelect = valueRadioSelect;
    if (valueRadioSelect != null) {
      this.valueString = String.valueOf(valueRadioSelect);
    }
  }

  /**
   * A null date is ignored and leaves any earlier date in place.
   */
  public void setValueDate(Date valueDate) {
    if (valueDate != null) {
      this.setValueDateLong(valueDate.getTime());
    }
  }
  
  /**
   * Input that does not match the SimpleDateFormat pattern makes parse throw ParseException. A
   * null value is ignored.
   */
  public void setValueDate(String valueDate, String format) throws Exception {
    if (valueDate != null) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        this.setValueDateLong(sdf.parse(valueDate).getTime());
    }
  }
  
  public void setValueDateLong(Long time) {
    this.valueDateLong = time;
  }
  
  public Long getValueDateLong() {
    return valueDateLong;
  }
  
  /**
   * Builds a new Date from the stored milliseconds on each call, or returns null when no date is
   * set.
   */
  public Date getValueDate() {
      if (valueDateLong != null) {
          return new Date(valueDateLong);
      }
      return null;
  }
}
