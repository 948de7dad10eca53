/*
 * Reads and writes metatag sets with iBATIS mapped statements. getMetatagset loads one set by id
 * and replaces its metatag objects with their ids. getMetatagsets returns the statement's rows as
 * loaded. setMetatagset inserts a new set built through the helpdesk factory.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.Metatag;
import cz.zenvovan.helpdesk.metadata.Metatagset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class MetatagsetAccessIbatis extends SqlMapClientDaoSupport implements MetatagsetAccess {
    
    public Metatagset getMetatagset(int id) {
        Map<String,Integer> conds = new HashMap<String,Integer>();
        conds.put("metatagset_id",id);
        Metatagset metatagset = (Metatagset)getSqlMapClientTemplate().queryForObject("Metatagsets.getById",conds);
        List<Integer> metatagIds = new ArrayList<Integer>();
        // The set is loaded holding Metatag objects; this loop collects their ids so the set is
        // returned with a list of Integer instead.
        for (Object metatagObject : metatagset.getMetatags()) {
            Metatag meta = (Metatag)metatagObject;
            metatagIds.add(meta.getId());
        }
        metatagset.setMetatags(metatagIds);
        return metatagset;
    }

    public Collection getMetatagsets() {
        // Reuses Metatagsets.getById with no parameter object, and its rows keep their metatags
        // unconverted.
        return getSqlMapClientTemplate().queryForList("Metatagsets.getById",null);
    }

    public void setMetatagset(int id, String name) {
        Metatagset meta = (Metatagset)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.metadata.Metatagset");
        meta.setId(id);
        meta.setName(name);
        getSqlMapClientTemplate().insert("Metatagsets.save",meta);
   }
    
}
