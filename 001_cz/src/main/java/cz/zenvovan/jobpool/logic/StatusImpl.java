/*
 * Runs the Global.getStatus query with the language id boxed as its parameter and returns the
 * resulting rows.
 */
package cz.zenvovan.jobpool.logic;

import java.util.List;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class StatusImpl extends SqlMapClientDaoSupport implements Status
{

	public List list(int langid) {
		return getSqlMapClientTemplate().queryForList("Global.getStatus", new Integer(langid));
	}

	
}
