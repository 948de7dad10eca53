package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.metadata.Content;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a writable READ_COMMITTED transaction and joins the caller's transaction
 * when one exists.
 */
@Transactional(readOnly=false,
        isolation=Isolation.READ_COMMITTED,
        propagation=Propagation.REQUIRED)
public interface MetaindexAccess {
    
    /**
     * Smaze metadata pro zadany request.
     * @param objectId
     */
    public void deleteOld(Integer objectId);
    
    /**
     * Vytvori nova metadata v indexu.
     * @param content
     */
    public void createNew(Content content);
    
    /**
     * Smaze indexovaci tabulku.
     */
    public void deleteAll();
    
}
