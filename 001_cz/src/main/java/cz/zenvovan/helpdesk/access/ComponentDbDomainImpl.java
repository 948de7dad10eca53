package cz.zenvovan.helpdesk.access;

/**
 * Plain holder with no checks: setters replace the value, null included, and getters return null
 * until set. All access objects must be set before first use; for example, ContentAccessIbatis
 * reads the metatagset access on every getContents and removeContents.
 */
public class ComponentDbDomainImpl extends ComponentDbDomain {

  private ComponentAccess componentAccess;
  private ContentAccess contentAccess;
  private MetaindexAccess metaindexAccess;
  private MetatagAccess metatagAccess;
  private MetatagsetAccess metatagsetAccess;
  private MetatagsetComposingAccess metatagsetComposingAccess;

  /**
   * @return Returns the componentAccess.
   */
  public ComponentAccess getComponentAccess() {
    return componentAccess;
  }

  /**
   * @param componentAccess
   *          The componentAccess to set.
   */
  public void setComponentAccess(ComponentAccess componentAccess) {
    this.componentAccess = componentAccess;
  }

  /**
   * @return Returns the contentAccess.
   */
  public ContentAccess getContentAccess() {
    return contentAccess;
  }

  /**
   * @param contentAccess
   *          The contentAccess to set.
   */
  public void setContentAccess(ContentAccess contentAccess) {
    this.contentAccess = contentAccess;
  }

  /**
   * @return Returns the metaindexAccess.
   */
  public MetaindexAccess getMetaindexAccess() {
    return metaindexAccess;
  }

  /**
   * @param metaindexAccess
   *          The metaindexAccess to set.
   */
  public void setMetaindexAccess(MetaindexAccess metaindexAccess) {
    this.metaindexAccess = metaindexAccess;
  }

  /**
   * @return Returns the metatagsetAccess.
   */
  public MetatagsetAccess getMetatagsetAccess() {
    return metatagsetAccess;
  }

  /**
   * @param metatagsetAccess
   *          The metatagsetAccess to set.
   */
  public void setMetatagsetAccess(MetatagsetAccess metatagsetAccess) {
    this.metatagsetAccess = metatagsetAccess;
  }

  /**
   * @return Returns the metatagAccess.
   */
  public MetatagAccess getMetatagAccess() {
    return metatagAccess;
  }

  /**
   * @param metatagAccess
   *          The metatagAccess to set.
   */
  public void setMetatagAccess(MetatagAccess metatagAccess) {
    this.metatagAccess = metatagAccess;
  }

  /**
   * @return Returns the metatagsetComposingAccess.
   */
  public MetatagsetComposingAccess getMetatagsetComposingAccess() {
    return metatagsetComposingAccess;
  }

  /**
   * @param metatagsetComposingAccess
   *          The metatagsetComposingAccess to set.
   */
  public void setMetatagsetComposingAccess(
      MetatagsetComposingAccess metatagsetComposingAccess) {
    this.metatagsetComposingAccess = metatagsetComposingAccess;
  }

}
