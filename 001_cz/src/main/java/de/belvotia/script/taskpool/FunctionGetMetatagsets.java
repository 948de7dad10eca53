/*
 * Turns every metatag set into one colon-separated string. Each set writes its id, name and
 * metatag count, followed by an id and name pair for each of its metatags.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.helpdesk.access.ComponentDbDomain;
import cz.zenvovan.helpdesk.access.MetatagsetAccess;
import cz.zenvovan.helpdesk.metadata.Metatag;
import cz.zenvovan.helpdesk.metadata.Metatagset;

import de.belvotia.script.ExpressionString;
import de.belvotia.script.Function;

import java.util.Collection;
import java.util.Iterator;

public class FunctionGetMetatagsets extends Function {

	/**
	 * Konstruktor funktionu.
	 * 
	 * @param name Nazev funkce.
	 */
	public FunctionGetMetatagsets(String name) {
		super(name);
	}

	
	@Override
	public void execute() {
		MetatagsetAccess access = ComponentDbDomain.getInstance().getMetatagsetAccess();
		
		StringBuffer sb = new StringBuffer();
		Collection coll = access.getMetatagsets();
		Iterator iter = coll.iterator();
		while(iter.hasNext()){
			Metatagset ms = (Metatagset)iter.next();
			// Writing the count first lets a reader know how many id:name pairs follow before the
			// next set begins.
			sb.append(ms.getId()).append(':').
				append(ms.getName()).append(':').
				append(ms.getMetatags().size()).append(':');

			// Example: set 1 "A" holding metatags 7 "x" and 8 "y", followed by set 2 "B" with
			// none, gives "1:A:2:7:x:8:y:2:B:0:". A set with no metatags keeps the colon after its
			// count.
			Iterator i = ms.getMetatags().iterator();
			while(i.hasNext()) {
				Metatag metatag = (Metatag)i.next();	
				sb.append(metatag.getId()).append(':').
					append(metatag.getName());
				
				if (i.hasNext())
					sb.append(':');
			}
			
			// A colon goes between sets only, so the last set with metatags ends without a colon.
			if (iter.hasNext())
				sb.append(':');
		}
		
	    setResult(new ExpressionString(sb.toString(), false));		
	} // execute

}
