/*
 * Holds one component's data as a map from metatag id to string and converts values on access:
 * ints through Integer.parseInt and String.valueOf, dates through DatumTime, lists through
 * DynamicString's explode and implode, and record sets through lists. Every read and write first
 * checks the id against the static metatagsets map, keyed by the Component's type id, so only
 * metatags registered for that type are kept. init must run after construction and before any
 * accessor, since those read component. Usage counts, timestamps and a size estimate serve the
 * Artefact side, and store and remove hand the component to the factory's builder.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.cache.Artefact;
import cz.zenvovan.helpdesk.cache.Pattern;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.Component;
import cz.zenvovan.util.DatumTime;
import cz.zenvovan.util.DynamicString;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbstractComponentImpl implements AbstractComponent, Artefact {

    /**
     * Replaced by the map passed to init; this empty map only matters before init runs.
     */
    private Map<Integer, String> contents = new HashMap();


    public AbstractComponentImpl() {
        // Creation and last-access times start equal; mark later moves only modified.
        this.created = modified = System.currentTimeMillis();
    }


    /**
     * Shared by all instances: maps a Component type id to the list of metatag ids that type
     * accepts, and getMetatag and setMetatag consult it on every call.
     */
    private static Map<Integer, List> metatagsets = new HashMap();
    /**
     * Main attribute of the component
     */
    Component component;

    /**
     * Whether the component has been initialized
     */
    private boolean inicialized;

    /**
     * Listeners grouped by their type
     */
    protected Map listeners = new HashMap();
    /**
     * Tady odkazovat mojeho stavitele
     */
    protected ComponentBuilder myBuilder;

    /**
     * Access counter raised by mark and reported by usage.
     */
    protected int used;

    protected Pattern pattern;
    protected long created;
    protected long modified;
    /**
     * Base size estimate of 50, to which calculateSize adds the length of each stored value.
     */
    protected int size = 50;

    public int usage() {
        return used;
    }

    public void mark() {
        used++;
        modified = System.currentTimeMillis();
    }

    public long constructed() {
        return created;
    }

    public long accessed() {
        return modified;
    }

    public int size() {
        return size;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern p) {
        this.pattern = p;
    }

    /**
     * Listeners are grouped into one HashSet per listener type, so adding an equal listener twice
     * keeps one entry.
     */
    public final void addListener(ComponentListener listener) {
        Set set = (Set) listeners.get(listener.getType());
        if (set == null) {
            listeners.put(listener.getType(), set = new HashSet());
        }
        set.add(listener);
    }

    /**
     * The subclasses in this document override this with a fixed number, but the metatag checks
     * still use component.getTypeId().
     */
    public int getComponentType() {
        return component.getTypeId();
    }

    public boolean isInitialized() {
        return inicialized;
    }

    public int getComponentId() {
        return component.getComponentId();
    }

    /**
     * Returns null when the type id has no entry in metatagsets.
     */
    public Collection getAssocMetatags() {

        return metatagsets.get(component.getTypeId());
    }

    public ComponentBuilder getBuilder() {
        return myBuilder;
    }

    /**
     * close has an empty body, so this does the same as store.
     */
    public void storeAndClose() {
        store();
        close();
    }

    /**
     * First method called after construction; it can't be part of the constructor, because then it can't be polymorphic
     *
     * @param component   Component
     * @param contents    Content
     * @param inicialized whether the component is initialized
     */
    public void init(Component component, Map<Integer, String> contents, boolean inicialized) {
        this.component = component;
        this.contents = contents;
        this.inicialized = inicialized;
        calculateSize();
    }

    private void calculateSize() {
        // For example, values "abc" and "hello" plus one null raise size from 50 to 58; later
        // setMetatag calls leave size unchanged.
        Iterator iterator = contents.values().iterator();
        while (iterator.hasNext()) {
            Object metatag = iterator.next();
            if (metatag != null) {
                size += metatag.toString().length();
            }
        }
    }


    /**
     * Goes through the builder from HelpdeskFactory rather than myBuilder, passing the whole
     * contents map and the inicialized flag.
     */
    public void store() {
        HelpdeskFactory.newInstance().getComponentBuilder().storeComponent(component, contents, inicialized);
    }

    public void remove() {
        HelpdeskFactory.newInstance().getComponentBuilder().removeComponent(component);
    }

    /**
     * Return the value of a metatag
     *
     * @param metatagId
     * @return value or empty String if the metatag doesn't exist for this component type or has no value
     */
    public String getMetatag(int metatagId) {
        // A metatag outside the type's set is reported on standard output and reads as "", the
        // same as a registered but unset one.
        if (metatagsets.get(component.getTypeId()).contains(new Integer(metatagId))) {
            String value = contents.get(metatagId);
            return value != null ? value : "";
        } else {
            System.out.println("Metatag " + metatagId + " doesn't exist");
            return "";
        }
    }

    public int getMetatagAsInt(int metatagId) {
        // An empty value, whether unset or unregistered, gives 0; any other non-numeric text makes
        // parseInt throw NumberFormatException.
        if (getMetatag(metatagId).equals("")) {
            return 0;
        } else {
            return Integer.parseInt(getMetatag(metatagId));
        }
    }

    public DatumTime getMetatagAsDatumTime(int metatagId) {
        String s = getMetatag(metatagId);
        // An empty value gives null instead of a DatumTime.
        return (s == null || s.length() == 0) ? null : new DatumTime(s);
    }

    public List getMetatagAsList(int metatagId) {
        return DynamicString.explodeList(getMetatag(metatagId));
    }

    public RecordSet getMetatagAsRecordSet(int metatagId) {
        return new RecordSetImpl(getMetatagAsList(metatagId));
    }

    /**
     * Sets a value to metatag if it exists for this component type
     *
     * @param metatagId
     * @param value
     */
    public void setMetatag(int metatagId, String value) {
        // Writes to ids the type doesn't register are dropped after a console message; a null
        // value is put as is and later reads back as "".
        if (metatagsets.get(component.getTypeId()).contains(new Integer(metatagId))) {
            contents.put(metatagId, value);
        } else {
            System.out.println("Metatag " + metatagId + " doesn't exist and not be set");
        }
    }

    public void setMetatagAsInt(int metatagId, int value) {
        setMetatag(metatagId, String.valueOf(value));
    }

    public void setMetatagAsDatumTime(int metatagId, DatumTime value) {
        // value must be non-null; its toString form is what getMetatagAsDatumTime later passes
        // back to the DatumTime constructor.
        setMetatag(metatagId, value.toString());
    }

    public void setMetatagAsList(int metatagId, List value) {
        setMetatag(metatagId, DynamicString.implodeList(value));
    }

    public void setMetatagAsRecordSet(int metatagId, RecordSet recordSet) {
        setMetatagAsList(metatagId, recordSet.toList());
    }

    public final void close() {
    }

    public Object getVirtualTag(int tagId) {
        return null;
    }

    public void hoist(Object obj) {
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both rest on the component id, so two instances with the same id
        // are equal; init must have set component first.
        AbstractComponent comp = (AbstractComponent) obj;
        return comp != null && this.getComponentId() == comp.getComponentId();
    }

    @Override
    public int hashCode() {
        return getComponentId();
    }


    /**
     * Returns the shared map itself, so changes made through it affect every component.
     */
    public static Map<Integer, List> getMetatagsets() {
        return metatagsets;
    }
}
