/*
 * Script function that returns helpdesk filters as a script object, either every filter or only
 * those the current user has enabled. In the per-user mode, user filter records link a user
 * (metatag 213) to a filter id (metatag 214), and they are read first to build a set of filter
 * ids. Each id is then loaded through the lazily created ComponentBuilder and copied into a
 * "filter" object. The objects are stored under keys "0", "1", ... in a "filters" result.
 */
package cz.zenvovan.script;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;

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

public class FunctionGetFilters extends Function {

	protected ComponentBuilder builder;


	public FunctionGetFilters(String label) {
		super(label);
		addParamName("all");
	}

	public void execute() {
		boolean bAll;
		// The argument must be an ExpressionBoolean; any other expression type fails this cast.
		bAll = ((ExpressionBoolean) getVariable("all")).getBool();

		List list = new ArrayList();
		Map map;
		Iterator iter;

		if (builder == null) {
			builder =
					HelpdeskFactory.newInstance().getComponentBuilder();
		}

		Map user = ScriptEnvironment.getUser();
		Integer userId = (Integer) user.get("id");

		Collection filters;
		int id;

		if (!bAll) {
			map = new HashMap();
			map.put(new Integer(213), userId);

			Collection ufs = builder.getHelpdeskUserFilterCollection(map);
			Iterator userFilterIterator = ufs.iterator();

			// A HashSet drops duplicate filter ids, so a filter linked twice is listed once; its
			// iteration order, and thus the numbering of the result, is not fixed.
			filters = new HashSet();
			HelpdeskUserFilter uf;

			// keep only the user's filters flagged as shown and active
			while (userFilterIterator.hasNext()) {
				id = ((Integer) userFilterIterator.next()).intValue();
				uf = builder.getHelpdeskUserFilter(id);
				if (uf.getMetatag(215).equals("1") && uf.getMetatag(216).equals("1"))
					filters.add(new Integer(uf.getMetatagAsInt(214)));

				uf.close();
			}
		}
		else {
			filters = builder.getHelpdeskFilterCollection();
		}

		HelpdeskFilter filter;
		ObjectImpl obj;
		Iterator filterIterator = filters.iterator();
		while (filterIterator.hasNext()) {
			id = ((Integer) filterIterator.next()).intValue();
			filter = builder.getHelpdeskFilter(id);
			try {

			obj = new ObjectImpl("filter");
			obj.setProperty("name", new ExpressionString(filter.getMetatag(200), false));
			obj.setProperty("fs", new ExpressionString(filter.getMetatag(201), false));
			obj.setProperty("condition", new ExpressionString(filter.getMetatag(209), false));
			obj.setProperty("sorting", new ExpressionString(filter.getMetatag(210), false));
			obj.setProperty("type", new ExpressionString(filter.getMetatag(211), false));
			obj.setProperty("user", new ExpressionString(filter.getMetatag(212), false));
			obj.setProperty("poolId", new ExpressionString(filter.getMetatag(217), false));
			obj.setProperty("archive", new ExpressionString(filter.getMetatag(6003), false));

			obj.setProperty("id", new ExpressionInteger(filter.getComponentId()));

			filter.close();
			list.add(obj);
			}
			catch (NullPointerException e) {
				System.out.println(id+" "+(filter==null));
			}
		}

		ObjectImpl filters2 = new ObjectImpl("filters");

		iter = list.iterator();

		int i = 0;
		while (iter.hasNext()) {
			filters2.setProperty(String.valueOf(i++), (ObjectImpl) iter.next());
		}
		setResult(filters2);

	}

}
