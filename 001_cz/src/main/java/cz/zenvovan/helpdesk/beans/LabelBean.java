/*
 * Holds one text of a label in one language; value starts as "" and idLang as -1 until set, and
 * OptionDynamicFieldBean.getLabel treats an empty value as missing.
 */
package cz.zenvovan.helpdesk.beans;

public class LabelBean {
                             
    private int idLabel;
    private String value = "";
    private int idLang = -1;
    
    
    public int getIdLabel() {
        return idLabel;
    }
    public String getValue() {
        return value;
    }
    public int getIdLang() {
        return idLang;
    }
    public void setIdLabel(int idLabel) {
        this.idLabel = idLabel;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setIdLang(int idLang) {
        this.idLang = idLang;
    }

}
