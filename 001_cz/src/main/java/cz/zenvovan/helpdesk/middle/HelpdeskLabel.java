package cz.zenvovan.helpdesk.middle;

/**
 * Named text in one language, where name, value and language are separate metatags.
 */
public interface HelpdeskLabel
    extends AbstractComponent
{

    /**
     * Returns value of the name metatag
     * @return String value of the name metatag
     */
    public String getName();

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
     * Sets value of the name metatag
     * @param name
     */
    public void setName(String name);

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
