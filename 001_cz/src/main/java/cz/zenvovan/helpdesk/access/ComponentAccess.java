package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.metadata.Component;

import java.util.Collection;
import java.util.Map;

/**
 Access to the data store for metadata components
 */
public interface ComponentAccess {
  /** Initializes the id counters; must cope with a database without any component. */
  public void init();
  /**
   * Returns the single published component for the id.
   */
  public Component getComponent(int id);
  public void updateComponent(Component component);
  public void removeComponent(Component component);
  /**
   * Vrati kolekci vsech ComponentId vyhovujicich zadanym typeId 
   * @param typeId -  0 pro vsechny typy
   */
  public Collection getComponentCollection(int typeId);
  /**
   * Vrati kolekci vsech ComponentId vyhovujicich zadanym charakteristikam
   * @param typeId -  0 pro vsechny typy
   * @param matchedContentValues - hash, obsahujici MetatagId a soupis hledanych vzorku
   */
  public Collection getComponentCollection(int typeId, Map matchedContentValues);
  /**
   * Pages through unpublished components: start rows are skipped and at most count rows are
   * returned.
   */
  public Collection getUnpublishComponentCollection(int start, int count);
}
