/*
 * Queries category/id pairs through the ProformDomain DAO, choosing one of four queries from which
 * of its two terms are bound. Bound values are passed as names. For an unbound argument, its
 * variable name is passed instead, and that variable receives the values from each returned row.
 */
package de.belvotia.dscript.embedded;

import cz.zenvovan.proform.dao.ProformDomain;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.FieldBean;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements storage access to database using Category/Value pairs
 * 
 * 
 */
public class Storage2Predicate extends AbstractStorage {

	public Storage2Predicate() {
	}

	@Override
	public String getName() {
		return "@@storage";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Argument catArg = getArgument(0);
		Argument idArg = getArgument(1);
		Predicate catTerm = getTerm(0);
		Predicate idTerm = getTerm(1);
		// With both terms bound it checks existence; with one bound it enumerates the other; with
		// neither bound it enumerates every pair.
		if (catTerm != null && idTerm != null) 
			check(catTerm.getName(), idTerm.getName());
		else if (catTerm != null && idTerm == null) 
			loadIds(catTerm.getName(), idArg.toString());
		else if (catTerm == null && idTerm != null) 
			loadCats(catArg.toString(), idTerm.getName());
		else if (catTerm == null && idTerm == null) 
			loadAll(catArg.toString(), idArg.toString());
		 
		return getResult();
	}

	protected void check(String cat, String id) {
		List fields = ProformDomain.getInstance().getProformDao().check(cat, id);
		// There is one convergence per returned row, so an empty list makes the goal fail and
		// duplicate rows succeed more than once.
		for (Object row : fields) 
			converge();
	}

	protected void loadIds(String cat, String id) {
		List fields = ProformDomain.getInstance().getProformDao().loadIds(cat, id);
		for (Object field : fields) {
			// The id parameter holds the unbound variable's name, which is bound to each row's id.
			converge(id, ((FieldBean) field).getId());
		}
	}

	protected void loadCats(String cat, String id) {
		List fields = ProformDomain.getInstance().getProformDao().loadCats(cat, id);
		for (Object field : fields) {
			converge(cat, ((FieldBean) field).getCategory());
		}

	}

	protected void loadAll(String cat, String id) {
		List fields = ProformDomain.getInstance().getProformDao().loadAll(cat, id);
		for (Iterator i = fields.iterator(); i.hasNext();) {
			Map map = new HashMap();
			FieldBean fieldBean = (FieldBean) i.next();
			// Each row binds both variables together in one map, so id and category stay paired in
			// every solution.
			map.put(id, new Predicate(fieldBean.getId(), getGrammar()));
			map.put(cat, new Predicate(fieldBean.getCategory(), getGrammar()));
			converge(map);
		}
	}

}
