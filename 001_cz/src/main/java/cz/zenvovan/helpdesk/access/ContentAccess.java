/*
 * Defines reading and writing of the stored content of a component's metatags. Reads run in
 * read-only READ_COMMITTED transactions, and the two write methods override this with readOnly
 * false.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.metadata.Component;
import cz.zenvovan.helpdesk.metadata.Content;

import java.util.Map;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 Abstract Data Access Object for save and read "real" content of metatags
 */
@Transactional( isolation = Isolation.READ_COMMITTED, propagation = Propagation.REQUIRED, readOnly = true) 
public interface ContentAccess {
  /**
   * Maps each metatag id to its stored content for the component.
   */
  public Map<Integer,String> getContents(Component component);
 
  /**
   * Looks up one content row by metatag and by the objectId of a stored component version.
   */
  public Content getContent(int metatagId, int objectId);
 
  @Transactional( isolation = Isolation.READ_COMMITTED, propagation = Propagation.REQUIRED, readOnly = false) 
  public void setContents(Map contents, Component component);
 
  @Transactional( isolation = Isolation.READ_COMMITTED, propagation = Propagation.REQUIRED, readOnly = false) 
  public void removeContents(Component component);
}
