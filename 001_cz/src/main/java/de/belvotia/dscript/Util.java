/*
 * Merges two binding maps. Keys present in only one map are copied as they are. Keys in both must
 * hold equal Strings, or Maps that unify recursively; otherwise the whole result is null. Example:
 * {a=x} with {a=x, b=y} gives {a=x, b=y}, while {a=x} with {a=z} gives null.
 */
package de.belvotia.dscript;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class Util {

	public static Map unify(Map map1, Map map2) {
		Map map=new HashMap();
		Set added=new HashSet();
		Iterator iter;
		Object obj1;
		Object obj2;
		Object obj3;
		String key;

		iter=map1.keySet().iterator();
		while(iter.hasNext()) {
			key=(String) iter.next();
			obj1=map1.get(key);
			obj2=map2.get(key);
			// A key whose value in map2 is null counts as absent there.
			if(obj2==null) {
				map.put(key, obj1);
			}
			else if( (obj1 instanceof String) && (obj2 instanceof String) ) {
				if(obj1.equals(obj2)) map.put(key,obj1);
				else return null;
			}
			else if( (obj1 instanceof Map) && (obj2 instanceof Map) ) {
				obj3=unify((Map) obj1, (Map) obj2);
				if(obj3==null) return null;
				map.put(key,obj3);
			}
			else return null;
			added.add(key);
		}

		iter=map2.keySet().iterator();
		while(iter.hasNext()) {
			key=(String) iter.next();
			if(added.contains(key)==false) map.put(key, map2.get(key));
		}

		return map;
	}
}
