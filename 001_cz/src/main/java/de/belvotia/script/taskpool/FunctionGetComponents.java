/*
 * Takes a component type id, fetches the ids of all components of that type, loads each one and
 * turns it into a "component" script object with its ids, version, type and name. The objects are
 * gathered in a list and then copied into one "components" object, which becomes the function's
 * result.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.access.ComponentAccess;
import cz.zenvovan.helpdesk.access.ComponentDbDomain;
import cz.zenvovan.helpdesk.metadata.Component;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FunctionGetComponents extends Function {

	public FunctionGetComponents(String name) {
		super(name);
		// The single parameter "typeId" is read back by execute through getVariableAsInt.
		addParamName("typeId");
	}
	
	
	@Override
	public void execute() { 
		int type = getVariableAsInt("typeId");
		
		ComponentAccess access = ComponentDbDomain.getInstance().getComponentAccess();
		
		List list = new ArrayList();

		// The collection holds only Integer ids, so each component needs a second lookup by id.
		Collection coll = access.getComponentCollection(type);
		Iterator iter = coll.iterator();
		while(iter.hasNext()){
			int id = ((Integer)iter.next()).intValue();
			Component component = access.getComponent(id);
			ObjectImpl obj = new ObjectImpl("component");
			// The getters return wrapper objects that are unboxed with intValue, so a null id,
			// version or type throws NullPointerException.
			obj.setProperty("componentId", new ExpressionInteger(component.getComponentId().intValue()));
			obj.setProperty("objectId", new ExpressionInteger(component.getObjectId().intValue()));
			obj.setProperty("version", new ExpressionInteger(component.getVersion().intValue()));
			obj.setProperty("type", new ExpressionInteger(component.getTypeId().intValue()));
			obj.setProperty("name", new ExpressionString(component.getName(), false));
			list.add(obj);
		} // while
		
        // Items are stored under string keys "0", "1", ... in collection order, so three
        // components become properties "0", "1" and "2". An empty collection gives a "components"
        // object with no properties.
        ObjectImpl objs = new ObjectImpl("components");
        Iterator iter2 = list.iterator();
        int n=0;
        while(iter2.hasNext()){
			objs.setProperty(String.valueOf(n++), (ObjectImpl)iter2.next());
        } // while

        setResult(objs);
	} // execute	

	
}
