/*
 * Web service contract for MarkTime: a greeting, SQL execution and queries scoped by login and
 * company, and cloning a task from a template.
 */
package cz.zenvovan.marktime;

import javax.jws.WebService;

@WebService
public interface MarkTimeService {

	public String sayHello(String name);

	public Object RunSQL(String login, String company, String SQLCommand);

	public Object GetDataFromSQL(String login, String company, String SQLCommand);

	public String CloneTaskOnFly(String login, String company,
			String templateID, String newTaskName, String linkID, String linkGUID);

}
