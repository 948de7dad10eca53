/*
 * Reads and writes category/id/field/value records through the ProformDomain DAO, choosing one of
 * six operations from which of the four terms are bound. With all four bound it stores. With the
 * value unbound it loads one field, all fields, ids per field or whole records. With the id
 * unbound and the value bound it searches for ids. Bound positions pass their names; unbound ones
 * pass their variable names, which the helpers use as binding keys for each returned row.
 */
package de.belvotia.dscript.embedded;

import cz.zenvovan.proform.dao.ProformDomain;

import de.belvotia.dscript.Argument;
import de.belvotia.dscript.FieldBean;
import de.belvotia.dscript.Predicate;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements storage access to database using Id/Field/Value pairs 
 * 
 * 
 */
public class StoragePredicate extends AbstractStorage {

	public StoragePredicate() {
	}

	@Override
	public String getName() {
		return "@@storage";
	}

	@Override
	public int getArity() {
		return 4;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		getArgument(0);
		Argument idArg = getArgument(1);
		Argument fieldArg = getArgument(2);
		Argument valArg = getArgument(3);
		Predicate catTerm = getTerm(0);
		Predicate idTerm = getTerm(1);
		Predicate fieldTerm = getTerm(2);
		Predicate valTerm = getTerm(3);
		// The category must be bound in every case; other combinations, such as an unbound
		// category or a bound value with an unbound field, fall through with no convergence.
		if (catTerm != null && idTerm != null && fieldTerm != null && valTerm != null) 
			store(catTerm.getName(), idTerm.getName(), fieldTerm.getName(), valTerm.toString());
		else if (catTerm != null && idTerm != null && fieldTerm != null && valTerm == null) 
			loadField(catTerm.getName(), idTerm.getName(), fieldTerm.getName(), valArg.toString());
		else if (catTerm != null && idTerm == null && fieldTerm != null && valTerm != null) 
			search(catTerm.getName(), idArg.toString(), fieldTerm.getName(), valTerm.toString());
		else if (catTerm != null && idTerm != null && fieldTerm == null && valTerm == null) 
			loadFields(catTerm.getName(), idTerm.getName(), fieldArg.toString(), valArg.toString());
		else if (catTerm != null && idTerm == null && fieldTerm != null && valTerm == null) 
			loadIds(catTerm.getName(), idArg.toString(), fieldTerm.getName(), valArg.toString());
		else if (catTerm != null && idTerm == null && fieldTerm == null && valTerm == null) 
			loadRecords(catTerm.getName(), idArg.toString(), fieldArg.toString(), valArg.toString());
		return getResult();
	}

	protected void store(String cat, String id, String field, String val) {
		ProformDomain.getInstance().getProformDao().store(cat, id, field, val);
		// Storing succeeds once after the DAO call returns.
		converge();
	}

	protected void loadField(String cat, String id, String field, String val) {
		List fields = ProformDomain.getInstance().getProformDao().loadField(cat, id, field, val);
		for (Object row : fields) {
			// Content is wrapped with Predicate.create, while ids and field names use the
			// constructor; each row gives one solution.
			converge(val, Predicate.create(((FieldBean) row).getContent(), getGrammar()));
		}
	}

	protected void loadFields(String cat, String id, String field, String val) {
		List fields = ProformDomain.getInstance().getProformDao().loadFields(cat, id, field, val);
		for (Object row : fields) {
			Map map = new HashMap();
			FieldBean fieldBean = (FieldBean) row;
			map.put(field, new Predicate(fieldBean.getField(), getGrammar()));
			map.put(val, Predicate.create(fieldBean.getContent(), getGrammar()));
			// Field name and content are bound together per row, so each solution keeps a field
			// with its own value.
			converge(map);
		}
	}

	protected void loadIds(String cat, String id, String field, String val) {
		List fields = ProformDomain.getInstance().getProformDao().loadIds(cat, id, field, val);
		for (Object row : fields) {
			Map map = new HashMap();
			FieldBean fieldBean = (FieldBean) row;
			map.put(id, new Predicate(fieldBean.getId(), getGrammar()));
			map.put(val, Predicate.create(fieldBean.getContent(), getGrammar()));
			converge(map);
		}
	}

	protected void search(String cat, String id, String field, String val) {
		List fields = ProformDomain.getInstance().getProformDao().search(cat, id, field, val);
		for (Object row : fields) {
			FieldBean fieldBean = (FieldBean) row;
			// Rows from the DAO are filtered again here: only those whose content exactly equals
			// the searched value bind the id.
			if (val.equals(fieldBean.getContent()))
				converge(id, fieldBean.getId());

		}
	}

	protected void loadRecords(String cat, String id, String field, String val) {
		List fields = ProformDomain.getInstance().getProformDao().loadRecords(cat, id, field, val);
		for (Object row : fields) {
			FieldBean fieldBean = (FieldBean) row;
			Map map = new HashMap();
			map.put(id, new Predicate(fieldBean.getId(), getGrammar()));
			map.put(field, new Predicate(fieldBean.getField(), getGrammar()));
			map.put(val, Predicate.create(fieldBean.getContent(), getGrammar()));
			// Each row binds id, field and value in a single map, giving one solution per row.
			converge(map);
		}
	}

}
