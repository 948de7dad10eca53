package cz.zenvovan.helpdesk.middle;

/**
 * Component type 15, with value and language in metatags 239 and 240. The language must be an
 * integer string for HelpdeskDynamicFieldImpl.loadLabels to parse it.
 */
public class HelpdeskDynamicLabelImpl
    extends AbstractComponentImpl
    implements HelpdeskDynamicLabel
{

    /**
     * @return number of component type in DB
     */
    public int getComponentType()
    {
        return 15;
    }


    /**
     * Returns value of the value metatag
     * @return String value of the value metatag
     */
    public String getValue() {
        return getMetatag(239);
    }

    /**
     * Returns value of the language metatag
     * @return String value of the language metatag
     */
    public String getLanguage() {
        return getMetatag(240);
    }

    /**
     * Set metatag value to the value metatag
     * @param value
     */
    public void setValue(String value) {
        setMetatag(239,value);
    }

    /**
     * Set metatag value to the language metatag
     * @param language
     */
    public void setLanguage(String language) {
        setMetatag(240, language);
    }
}
