/*
 * Script function that returns job pools chosen by id, each with its pool settings and, where a
 * helpdesk pool is mapped to it, the helpdesk flags and rights stored on that pool. The property
 * names of the "ids" argument are parsed into a parenthesised id list for the Jobpools query and
 * into a set used to select helpdesk mappings. Mappings give a table from job pool id (metatag 48)
 * to helpdesk pool component id (metatag 49), which is consulted for each returned Jobpool. The
 * objects are then numbered "0", "1", ... in the order the query returns them.
 */
package cz.zenvovan.script;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionBoolean;
import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.taskpool.ScriptEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionGetSelectedPools extends Function {

	protected ComponentBuilder builder;

	public FunctionGetSelectedPools(String label) {
		super(label);
		addParamName("ids");
	}

	/* TABULKA POOL -> COMPONENT ID
	 * MAP SE VRATI s tImto zaznamama
	 */
	public void execute() {
		// Only the property names of this object are read, never its values; it must be an
		// ObjectImpl or the cast fails.
		ObjectImpl ids = (ObjectImpl) getVariable("ids");

		StringBuffer sb = new StringBuffer().append("(");
		Iterator idIterator = ids.getPropertyNames().iterator();
		Set poolIds = new HashSet();
		// Controls the separator, so names "3", "7", "x" give "(3, 7)": "x" fails parsing and is
		// skipped, and no comma precedes the first number. With no numeric names the text is "()".
		boolean first = true;
		while (idIterator.hasNext()) {
			String id = idIterator.next().toString();

			int poolId;
			try {
				poolId = Integer.parseInt(id.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (!first) {
				sb.append(", ");
			}
			sb.append(poolId);
			// The set keeps the name strings as given rather than parsed ints; it is the condition
			// value for metatag 48 below.
			poolIds.add(id);
			first = false;
		}
		sb.append(")");
		List list = new ArrayList();
		HelpdeskMapping mapping;
		if (builder == null) {
			builder =
					HelpdeskFactory.newInstance().getComponentBuilder();
		}

		Map conds = new HashMap();
		conds.put(new Integer(48), poolIds);

		Collection mappings = builder.getHelpdeskMappingCollection(conds);

		// Maps job pool id to helpdesk pool component id; if two mappings share a job pool id, the
		// later one read replaces the earlier.
		Map poolMap = new HashMap();

		Iterator iter2 = mappings.iterator();

		int id, jpid;
		Integer cid;
		while (iter2.hasNext()) {
			id = ((Integer) iter2.next()).intValue();
			mapping = builder.getHelpdeskMapping(id);
			jpid = mapping.getMetatagAsInt(48);
			cid = mapping.getMetatagAsInt(49);
			poolMap.put(jpid, cid);
			mapping.close();
		}

		// The query is given the current script customer together with the id list built above.
		List jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools().getJobpool(ScriptEnvironment.getCustomerId(), sb);
		Iterator jobpoolIterator = jobpools.iterator();
		int statusId;
		Jobpool jobpool;

		ObjectImpl obj;
		String name, val, val3, val4, created;
		HelpdeskPool pool;
		while (jobpoolIterator.hasNext()) {
			jobpool = ((Jobpool)jobpoolIterator.next());
			id = jobpool.getId();
			name = jobpool.getName();
			statusId = jobpool.getStatusId();
			created = jobpool.getDate();
			obj = new ObjectImpl("pool");

			obj.setProperty("id", new ExpressionInteger(id));
			obj.setProperty("name", new ExpressionString(name, false));
			obj.setProperty("statusId", new ExpressionInteger(statusId));
			obj.setProperty("created", new ExpressionString(created, false));


			obj.setProperty("invoiceLoop", new ExpressionBoolean(jobpool.isInvoiceLoop()));
			obj.setProperty("canBeAssigned", new ExpressionBoolean(jobpool.isCanBeAssigned()));
			// canBeTaken is stored as an int on the Jobpool; only the value 1 maps to true.
			obj.setProperty("canBeTaken", new ExpressionBoolean(jobpool.getCanBeTaken() == 1));
			obj.setProperty("devCanCreate", new ExpressionBoolean(jobpool.isDevCanCreate()));
			obj.setProperty("poolType", new ExpressionBoolean(jobpool.isPoolType()));
			obj.setProperty("propZad", new ExpressionInteger(jobpool.getPropZad()));
			obj.setProperty("propDev", new ExpressionInteger(jobpool.getPropDev()));
			obj.setProperty("propDevS", new ExpressionInteger(jobpool.getPropDevS()));
			obj.setProperty("logo", new ExpressionString(jobpool.getLogo(), false));
			obj.setProperty("days", new ExpressionInteger(jobpool.getDays()));
			// shortLoop is exposed as 1 or 0; the pool-less branch below overwrites it with 1.
			obj.setProperty("shortLoop", new ExpressionInteger( (jobpool.isShortLoop() ? 1 : 0)) );


			cid = (Integer) poolMap.get(id);
			// Job pools without a mapping get none of the helpdesk properties below, not even the
			// defaults.
			if (cid != null) {
			pool = builder.getHelpdeskPool(cid.intValue());
			if (pool != null) {
				val = pool.getMetatag(77);
				val3 = pool.getMetatag(18);
				val4 = pool.getMetatag(79);
				// A missing metatag counts as 0: each flag is 1 only when the stored text is
				// exactly "1".
				obj.setProperty("smCanCancel", new ExpressionInteger((val != null) && (val.equals("1")) ? 1 : 0));
				obj.setProperty("helpdeskActive", new ExpressionInteger((val3 != null) && (val3.equals("1")) ? 1 : 0));
				obj.setProperty("showStatistics", new ExpressionInteger((val4 != null) && (val4.equals("1")) ? 1 : 0));


				obj.setProperty("maxPriority", new ExpressionString(pool.getMetatag(101), false));
				obj.setProperty("priorityCz", new ExpressionString(pool.getMetatag(102), false));
				obj.setProperty("priorityEn", new ExpressionString(pool.getMetatag(103), false));
				obj.setProperty("priorityDe", new ExpressionString(pool.getMetatag(104), false));

				obj.setProperty("prioRights1", new ExpressionString(pool.getMetatag(107), false));
				obj.setProperty("prioRights2", new ExpressionString(pool.getMetatag(108), false));
				obj.setProperty("prioRights3", new ExpressionString(pool.getMetatag(109), false));
				obj.setProperty("prioRights4", new ExpressionString(pool.getMetatag(110), false));

				// Precondition: metatags 84 to 99 must be set on a mapped pool, since equals is
				// called on each value directly.
				obj.setProperty("jbmSeeJbm",		new ExpressionBoolean((pool.getMetatag(84).equals("1"))) );
				obj.setProperty("jbmSeeJbmng",		new ExpressionBoolean((pool.getMetatag(85).equals("1"))) );
				obj.setProperty("jbmSeePrjmng",		new ExpressionBoolean((pool.getMetatag(86).equals("1"))) );
				obj.setProperty("jbmSeeDev",		new ExpressionBoolean((pool.getMetatag(87).equals("1"))) );

				obj.setProperty("jbmngSeeJbm",		new ExpressionBoolean((pool.getMetatag(88).equals("1"))) );
				obj.setProperty("jbmngSeeJbmng",	new ExpressionBoolean((pool.getMetatag(89).equals("1"))) );
				obj.setProperty("jbmngSeePrjmng",	new ExpressionBoolean((pool.getMetatag(90).equals("1"))) );
				obj.setProperty("jbmngSeeDev",		new ExpressionBoolean((pool.getMetatag(91).equals("1"))) );

				obj.setProperty("prjmngSeeJbm",		new ExpressionBoolean((pool.getMetatag(92).equals("1"))) );
				obj.setProperty("prjmngSeeManSub",	new ExpressionBoolean((pool.getMetatag(93).equals("1"))) );
				obj.setProperty("prjmngSeePrjmng",	new ExpressionBoolean((pool.getMetatag(94).equals("1"))) );
				obj.setProperty("prjmngSeeDev",		new ExpressionBoolean((pool.getMetatag(95).equals("1"))) );

				obj.setProperty("devSeeJbm",		new ExpressionBoolean((pool.getMetatag(96).equals("1"))) );
				obj.setProperty("devSeeJbmng",		new ExpressionBoolean((pool.getMetatag(97).equals("1"))) );
				obj.setProperty("devSeePrjmng",		new ExpressionBoolean((pool.getMetatag(98).equals("1"))) );
				obj.setProperty("devSeeDev",		new ExpressionBoolean((pool.getMetatag(99).equals("1"))) );

				pool.close();
			} else {
				// A mapping that points to no loadable pool gets fixed defaults: cancelling and
				// helpdesk off, statistics on, and shortLoop forced to 1 whatever the Jobpool
				// said.
				obj.setProperty("smCanCancel", new ExpressionInteger(0));
				obj.setProperty("shortLoop", new ExpressionInteger( 1 ));
				obj.setProperty("helpdeskActive", new ExpressionInteger(0));
				obj.setProperty("showStatistics", new ExpressionInteger(1));

				//default hodnoty
			}
			}
			list.add(obj);
		}


		// Wraps the collected objects under index keys so scripts can walk them as "0", "1", ...;
		// when nothing matches, the result is an empty object.
		ObjectImpl pools = new ObjectImpl("pools");

		iter2 = list.iterator();

		int i = 0;
		while (iter2.hasNext()) {
			pools.setProperty(String.valueOf(i++), (ObjectImpl) iter2.next());
		}
		setResult(pools);


	}
}
