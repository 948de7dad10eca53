/*
 * Reads one metatag set or all sets in read-only, read-committed transactions; setMetatagset
 * overrides the type-level setting so its write runs writable, still joining any transaction
 * already open.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.metadata.Metatagset;

import java.util.Collection;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=true,
        isolation=Isolation.READ_COMMITTED,
        propagation=Propagation.REQUIRED)
public interface MetatagsetAccess {

    public Metatagset getMetatagset(int id);
    
    public Collection getMetatagsets();
 
    @Transactional(readOnly=false,
            isolation=Isolation.READ_COMMITTED,
            propagation=Propagation.REQUIRED)
    public void setMetatagset(int id, String name);
    
}
