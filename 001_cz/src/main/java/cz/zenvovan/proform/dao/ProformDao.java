/*
 * Data-access contract for string values addressed by category, id and field. The class-level
 * annotation makes every method run in a read-write transaction at READ_COMMITTED isolation,
 * joining a transaction that is already open.
 */
package cz.zenvovan.proform.dao;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false, isolation = Isolation.READ_COMMITTED, propagation = Propagation.REQUIRED)
public interface ProformDao {
    /**
     * Creates the value at (cat, id, field) or overwrites it if it already exists.
     */
    public void store(String cat, String id, String field, String val);

    public List loadField(String cat, String id, String field, String val);

    public List loadFields(String cat, String id, String field, String val);

    public List loadIds(String cat, String id, String field, String val);

    public List search(String cat, String id, String field, String val);

    public List loadRecords(String cat, String id, String field, String val);

    public void remove(String cat, String id);

    public List check(String cat, String id);

    public List loadIds(String cat, String id);

    public List loadCats(String cat, String id);

    public List loadAll(String cat, String id);
}
