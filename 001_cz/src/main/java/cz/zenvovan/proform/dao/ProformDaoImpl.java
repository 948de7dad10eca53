/*
 * Implements the DAO on iBATIS through Spring's SqlMapClientDaoSupport. Each method builds a
 * parameter map from whichever of category, id and field it needs and runs a named mapped
 * statement. Most of them use the one query "Fields.getField", so those methods differ only in the
 * keys their map carries. Only store uses its val argument.
 */
package cz.zenvovan.proform.dao;

import de.belvotia.dscript.FieldBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class ProformDaoImpl extends SqlMapClientDaoSupport implements ProformDao {
    public ProformDaoImpl() {
    }

    /**
     * Works as an upsert: it first looks up the row by category, id and field, then adds the
     * content and inserts or updates.
     */
    public void store(String cat, String id, String field, String val) {
        Map<String, String> p;
        FieldBean field1;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("id", id);
        p.put("field", field);
        field1 = (FieldBean) getSqlMapClientTemplate().queryForObject("Fields.getField", p);
        // Content is added only after the lookup, so the lookup map carries just the three key
        // fields.
        p.put("content", val);
        if (field1 == null)
            getSqlMapClientTemplate().insert("Fields.insertField", p);
        else
            getSqlMapClientTemplate().update("Fields.updateField", p);
    }

    /**
     * val is ignored; the filter is category, id and field.
     */
    public List loadField(String cat, String id, String field, String val) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("id", id);
        p.put("field", field);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    /**
     * Same map as check: category and id.
     */
    public List loadFields(String cat, String id, String field, String val) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("id", id);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    /**
     * Sends category and field only, the same map as search, so both return the same list.
     */
    public List loadIds(String cat, String id, String field, String val) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("field", field);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    public List search(String cat, String id, String field, String val) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("field", field);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    /**
     * Category alone, the same map as loadIds(cat, id).
     */
    public List loadRecords(String cat, String id, String field, String val) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    public void remove(String cat, String id) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("id", id);
        getSqlMapClientTemplate().delete("Fields.deleteField", p);
    }

    public List check(String cat, String id) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        p.put("id", id);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    public List loadIds(String cat, String id) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("category", cat);
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    /**
     * cat is ignored. The map carries id plus a DISTINCT flag set to "yes".
     */
    public List loadCats(String cat, String id) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("id", id);
        p.put("DISTINCT", "yes");
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }

    /**
     * Both arguments are ignored; only the DISTINCT flag is sent.
     */
    public List loadAll(String cat, String id) {
        Map<String, String> p;
        p = new HashMap<>();
        p.put("DISTINCT", "yes");
        return getSqlMapClientTemplate().queryForList("Fields.getField", p);
    }
}
