/*
 * Reads languages with the Global.getLang statement, either all of them or filtered by a language
 * parameter.
 */
package cz.zenvovan.jobpool.logic;

import java.util.List;

import org.apache.struts.webapp.example.LabelValueBean;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class LangsImpl extends SqlMapClientDaoSupport implements Langs {
    @SuppressWarnings("unchecked")
    public List list() {
        return getSqlMapClientTemplate().queryForList("Global.getLang", null);
    }

    /**
     * Returns the numeric value of the last matching row, or 0 when none matches. The value text
     * must parse as an int.
     */
    @SuppressWarnings("unchecked")
    public int findId(String lang) {
        List langs = getSqlMapClientTemplate().queryForList("Global.getLang", lang);
        int id = 0;
        for (Object langLabel : langs) {
            id = Integer.parseInt(((LabelValueBean) langLabel).getValue());
        }
        return id;
    }
}
