package cz.zenvovan.helpdesk.middle;

/**
 * Component type 7, with name, value and language in metatags 202, 203 and 206. The language is
 * kept as a plain string and is not parsed here.
 */
public class HelpdeskLabelImpl
    extends AbstractComponentImpl
    implements HelpdeskLabel
{
    /**
     * @return number of component type in DB
     */
    public  int getComponentType()
    {
        return 7;
    }

    /**
     * Get metatag value of the name metatag
     * @return String
     */
    public String getName() {
        return getMetatag(202);
    }

    /**
     * Get metatag value of the value metatag
     * @return String
     */
    public String getValue() {
        return getMetatag(203);
    }

    /**
     * Get metatag value of the language metatag
     * @return String
     */
    public String getLanguage() {
        return getMetatag(206);
    }

    /**
     * Set metatag value to the name metatag
     * @param name
     */
    public void setName(String name) {
        setMetatag(202,name);
    }

    /**
     * Set metatag value to the value metatag
     * @param value
     */
    public void setValue(String value) {
        setMetatag(203, value);
    }

    /**
     * Set metatag value to the language metatag
     * @param language
     */
    public void setLanguage(String language) {
        setMetatag(206, language);
    }
}
