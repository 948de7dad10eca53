/*
 * Collects the dynamic fields used by every pool the current user can reach and returns them to
 * the script. First it finds the user's pool ids for the current customer and builds a pool map
 * from the user's access list, language and resource bundle. Then a DynamicFieldsDAO loads the
 * fields for those pools. Each field becomes a "dynamicField" object with its id, type, name and a
 * label in the user's language, plus nested options when it has any.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.dao.DynamicFieldsDAO;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

public class FunctionGetDynamicFields extends Function {

	Logger log = Logger.getLogger(FunctionGetDynamicFields.class);
	
	public FunctionGetDynamicFields(String name) {
		super(name);
	}
	
	
	@Override
	public void execute() {
		//soustredeni objektu
		Map user = ScriptEnvironment.getUser();
		// The id and language both come from the environment's user map. langId later picks which
		// label text is exported for fields and options.
		int idUser = ((Integer)user.get("id")).intValue();
		int langId = ((Integer)user.get("langId")).intValue();
		ResourceBundle res = ScriptEnvironment.getResource();		
		
		// nalezeni seznamu dostupnych poolu
		AccessList accessList=null;
		
		Jobpools jobpools = TaskpoolLowLevelDomain.getInstance().getJobpools();
		AccessLists accessLists = TaskpoolLowLevelDomain.getInstance().getAccessLists();
		// The access list passed to getAllPoolsWithId is the user's own, so the pool map is built
		// from that user's rights.
		accessList = accessLists.getAccessList(idUser);
		
		// Pool ids are limited both by the user and by the customer taken from ScriptEnvironment.
		Set poolIdSet =  jobpools.getIdsForUser(idUser, ScriptEnvironment.getCustomerId());

		// mapa poolu
		Map poolsMap = jobpools.getAllPoolsWithId(poolIdSet, accessList, langId, res);

		DynamicFieldsDAO dynamicFieldsDao = new DynamicFieldsDAO();
		// The DAO has to load fields for the pool map before getUsedDynamicFieldsMap is read,
		// because the iterator below only sees what this call filled in.
		dynamicFieldsDao.loadDynamicFieldsForPools(poolsMap, langId);

		Iterator dynamicFieldIterator = dynamicFieldsDao.getUsedDynamicFieldsMap().values().iterator();

		ObjectImpl dynamicFields = new ObjectImpl("dynamicFields");
		int counter = 0;
		
		// iterujeme pres vsechny pouzite pole
		while (dynamicFieldIterator.hasNext()) {
			DynamicFieldBean dynamicFieldBean = (DynamicFieldBean)dynamicFieldIterator.next();
			
			ObjectImpl dynamicField = new ObjectImpl("dynamicField");
			dynamicField.setProperty("id", new ExpressionInteger(dynamicFieldBean.getId()));
			dynamicField.setProperty("type", new ExpressionInteger(dynamicFieldBean.getType()));
			dynamicField.setProperty("name", new ExpressionString(dynamicFieldBean
						.getName(), false));
			// The label text is looked up with the user's langId, matching the language the fields
			// were loaded in.
			dynamicField.setProperty("label", new ExpressionString(
					dynamicFieldBean.getLabel(langId).getValue(), false));
			
			Set optionsSet = dynamicFieldBean.getOptions();

			// The "options" property is added only when the field has at least one option, so
			// scripts must handle its absence. For example, a field with two options gets options
			// "0" and "1".
			if (optionsSet.size() > 0) {
				Iterator optionSetIterator = optionsSet.iterator();
				ObjectImpl options = new ObjectImpl("options");
				int countOptions = 0;
				
				while (optionSetIterator.hasNext()) {
					OptionDynamicFieldBean optionBean = (OptionDynamicFieldBean) optionSetIterator
						.next();
					
					ObjectImpl option = new ObjectImpl("option");
					option.setProperty("ident", new ExpressionString(
							optionBean.getOptionIdent()));
					option.setProperty("label", new ExpressionString(optionBean
							.getLabel(langId).getValue(), false));
					
					// A separate counter restarts for each field's options, so option keys always
					// start at "0".
					options.setProperty(String.valueOf(countOptions), option);
					countOptions++;
				} // while
				
				dynamicField.setProperty("options", options);
			} // if
			
			// Fields are keyed "0" to "n-1" in the order the used-fields map returns its values.
			dynamicFields.setProperty(String.valueOf(counter), dynamicField);
			counter++;
		} // while
		
		setResult(dynamicFields);
	} // execute

}
