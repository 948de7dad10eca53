/*
 * Implements the metadata search index with iBATIS mapped statements: it deletes the rows of one
 * object, deletes all rows, or inserts one Metaindex row built from a Content's metatag, object id
 * and large content.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.Content;
import cz.zenvovan.helpdesk.metadata.Metaindex;

import java.util.HashMap;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class MetaindexAccessIbatis extends SqlMapClientDaoSupport implements MetaindexAccess {
    
    public void deleteOld(Integer objectId) {
        Map<String,Integer> conds = new HashMap<String,Integer>();
        conds.put("objectId",objectId);
        getSqlMapClientTemplate().delete("Metaindex.deleteAllByObjectId",conds);
    }

    public void createNew(Content content) {
        Metaindex meta = (Metaindex)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.metadata.Metaindex");
        meta.setMetatagId(content.getMetatagId());
        meta.setObjectId(content.getObjectId());
        String pattern = content.getLargeContent();
        // Content without large content adds no index row.
        if (pattern!=null) {
            Integer precise = 1;
            // Text longer than 99 characters is cut to its first 98 and saved with precise 0; a
            // 150-character text is stored as 98 characters, while shorter texts keep precise 1.
            if (pattern.length()>99) {
                pattern=pattern.substring(0,98);
                precise=0;
            }
            meta.setPattern(pattern);
            meta.setPrecise(precise);
            getSqlMapClientTemplate().insert("Metaindex.save",meta);
        }
    }

    public void deleteAll() {
        getSqlMapClientTemplate().delete("Metaindex.deleteAll",null);
    }
}
