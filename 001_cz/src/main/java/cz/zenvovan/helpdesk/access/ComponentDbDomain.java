/*
 * Holds one process-wide registry of the metadata data-access objects. A static initializer
 * creates the ComponentDbDomainImpl behind getInstance, and each access object is supplied through
 * its setter. A getter returns null until its setter has been called.
 */
package cz.zenvovan.helpdesk.access;

public abstract class ComponentDbDomain {
  private static ComponentDbDomain domain;

  static {
    // Runs once when the class loads, so every caller of getInstance shares this one instance.
    domain = new ComponentDbDomainImpl();
  }

  public abstract ComponentAccess getComponentAccess();

  public abstract void setComponentAccess(ComponentAccess componentAccess);

  public abstract ContentAccess getContentAccess();

  public abstract void setContentAccess(ContentAccess contentAccess);

  public abstract MetaindexAccess getMetaindexAccess();

  public abstract void setMetaindexAccess(MetaindexAccess metaindexAccess);

  public abstract MetatagsetAccess getMetatagsetAccess();

  public abstract void setMetatagsetAccess(MetatagsetAccess metatagsetAccess);

  public abstract MetatagAccess getMetatagAccess();

  public abstract void setMetatagAccess(MetatagAccess metatagAccess);

  public abstract MetatagsetComposingAccess getMetatagsetComposingAccess();

  public abstract void setMetatagsetComposingAccess(MetatagsetComposingAccess metatagsetComposingAccess);

  /**
   * @return Returns the componentDbDomain.
   */
  public static ComponentDbDomain getInstance() {
    return domain;
  }

}
