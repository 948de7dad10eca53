/*
 * Declares a component whose data lives in metatags, each a string keyed by an integer id. init
 * binds it to a metadata Component and a content map. Typed getters and setters then read and
 * write those values as String, int, DatumTime, List or RecordSet. store, storeAndClose and remove
 * persist or delete it. It extends Artefact and also exposes its builder, its associated metatags
 * and its listeners.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.cache.Artefact;
import cz.zenvovan.helpdesk.metadata.Component;
import cz.zenvovan.util.DatumTime;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface AbstractComponent extends Artefact {

    /**
     * Must be called before the metatag accessors, which depend on the bound Component.
     */
    public void init(Component component, Map<Integer, String> contents, boolean inicialized);

    public ComponentBuilder getBuilder();

    public void setMetatag(int metatagId, String value);

    public void setMetatagAsDatumTime(int metatagId, DatumTime value);

    public void setMetatagAsList(int metatagId, List value);

    public List getMetatagAsList(int metatagId);

    public DatumTime getMetatagAsDatumTime(int metatagId);

    public String getMetatag(int metatagId);

    public void setMetatagAsInt(int metatagId, int value);

    public int getMetatagAsInt(int metatagId);

    public void setMetatagAsRecordSet(int metatagId, RecordSet recordSet);

    public RecordSet getMetatagAsRecordSet(int metatagId);

    public void store();

    public void storeAndClose();

    public void remove();

    public int getComponentId();

    public boolean isInitialized();

    public Collection getAssocMetatags();

    public void close();

    public void addListener(ComponentListener listener);

    public Object getVirtualTag(int tagId);

    public void hoist(Object obj);

}
