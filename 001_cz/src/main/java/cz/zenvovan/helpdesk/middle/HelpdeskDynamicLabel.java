package cz.zenvovan.helpdesk.middle;

/**
 * Label text in one language. The language is a string holding a numeric id, because
 * HelpdeskDynamicFieldImpl reads it back with Integer.parseInt.
 */
public interface HelpdeskDynamicLabel
    extends AbstractComponent
{
    /**
     * Returns value of the value metatag
     * @return String value of the value metatag
     */
    public String getValue();

    /**
     * Returns value of the language metatag
     * @return String value of the language metatag
     */
    public String getLanguage();

    /**
     * Sets value of the value metatag
     * @param value
     */
    public void setValue(String value);

    /**
     * Sets value of the language metatag
     * @param language
     */
    public void setLanguage(String language);
}
