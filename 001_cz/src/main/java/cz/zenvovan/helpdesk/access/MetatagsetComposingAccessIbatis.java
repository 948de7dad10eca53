/*
 * Inserts one row linking a metatag to a metatag set through Metatagsetcomposing.save, passing
 * both ids in a map under the keys metatagId and metatagsetId.
 */
package cz.zenvovan.helpdesk.access;

import java.util.HashMap;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class MetatagsetComposingAccessIbatis extends SqlMapClientDaoSupport implements MetatagsetComposingAccess {

    public void setMetatagsetComposing(int metatagId, int metatagsetId) {
        Map<String,Integer> conds = new HashMap<String,Integer>();
        conds.put("metatagId",metatagId);
        conds.put("metatagsetId",metatagsetId);
        getSqlMapClientTemplate().insert("Metatagsetcomposing.save",conds);
    }
}
