/*
 * Shares one SqlMapClient through a static field, written by an instance setter and read
 * statically.
 */
package cz.zenvovan.jobpool.logic.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

public class SqlMapClientHolder {
    
    private static SqlMapClient sqlMap;
    
    private SqlMapClientHolder() {
    }
    
    /**
     * Returns null until setSqlMap has run on some instance.
     */
    public static SqlMapClient getSqlMapClient() {
        return sqlMap;
    }
    
    public void setSqlMap(SqlMapClient sqlMap) {
        SqlMapClientHolder.sqlMap = sqlMap;
    }
}
