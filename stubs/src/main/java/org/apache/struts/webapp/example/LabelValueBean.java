/*
 * Stand-in for org.apache.struts.webapp.example.LabelValueBean of the Struts 1.0 example web
 * application (struts-example.war), which no Maven package serves: a label and a value for
 * select options. The no-argument constructor and the setters let iBatis fill it as a result.
 */
package org.apache.struts.webapp.example;

public class LabelValueBean {

    private String label;

    private String value;

    public LabelValueBean() {
    }

    public LabelValueBean(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return "LabelValueBean[" + label + ", " + value + "]";
    }
}
