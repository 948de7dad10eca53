/*
 * Creates a Metatag through the helpdesk factory, fills its id and name and inserts it with the
 * Metatags.save mapped statement, one row per call.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.Metatag;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class MetatagAccessIbatis extends SqlMapClientDaoSupport implements MetatagAccess {
    
    public void setMetatag(int id, String name) {
        Metatag meta = (Metatag)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.metadata.Metatag");
        meta.setId(id);
        meta.setName(name);
        getSqlMapClientTemplate().insert("Metatags.save",meta);
    }

}
