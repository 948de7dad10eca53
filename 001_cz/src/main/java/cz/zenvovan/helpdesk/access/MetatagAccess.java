/*
 * Declares storing one metatag by id and name in a writable, read-committed transaction that joins
 * any transaction already open.
 */
package cz.zenvovan.helpdesk.access;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=false,
        isolation=Isolation.READ_COMMITTED,
        propagation=Propagation.REQUIRED)
public interface MetatagAccess {
    
    public void setMetatag(int id, String name);
    
}
