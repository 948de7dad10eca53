/*
 * Caches artefacts from a Stock, keeping their summed size in MB under a limit. A miss loads from
 * the stock, adds the size to covered, evicts the lowest-measured artefacts while covered exceeds
 * limit, and only then adds the new artefact to the set, so its own load cannot evict it. The map
 * and sorted set must stay in step.
 */
package cz.zenvovan.helpdesk.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SimpleCache implements Narthex {
	
	protected int limit;
	protected int covered = 0;
	
	/**
	 * Cached artefacts by their pattern
	 */
	protected Map<Pattern, Artefact> map = Collections.synchronizedMap(new HashMap<Pattern, Artefact>());

	protected SortedSet<Artefact> set;
	protected Stock stock;
	
	Logger log = Logger.getLogger(SimpleCache.class);
	int removed = 0;
		
	public SimpleCache(Stock s, int limit) {
		stock = s;
		this.limit = limit;
		set = Collections.synchronizedSortedSet(new TreeSet<Artefact>(new ArtefactComparator())); 
	}
	
	public Artefact get(Pattern p, int params) {
		Artefact a = map.get(p);
		if (a != null) {
			a.mark();
			return a;
		}
		
		a = stock.get(p, params);
		
		if (a != null) {
			map.put(p, a);
            a.setPattern(p); 
			covered += a.size();
			
			if (covered > limit) {
				synchronized (set) {
					Iterator setIterator = set.iterator();
					// The TreeSet iterates from the lowest measure up, so artefacts with the least
					// usage and the longest idle time go first; eviction stops once covered is
					// within limit or the set runs out.
					while (covered > limit && setIterator.hasNext()) {
						Artefact a2 = (Artefact) setIterator.next(); 
							setIterator.remove();
							map.remove(a2.getPattern());   //inspiration from Artefact.setPattern
							covered -= a2.size();
							
							//to prevent flood messages
							removed++;
							// The counter logs on every eleventh eviction: it reaches 11, logs,
							// then resets to 0.
							if (removed > 10) {
								log.debug("Removed from cache 100 items, last was: " + a2 + " " + set.size() + "/" + map.size() + " " + covered);
								removed = 0;
							}
					}
				}
			}
            
			set.add(a);			
		}
		return a;
		
	}
	
	public boolean remove(Pattern p) {
		Artefact a = map.get(p);
		if (a != null) {
			synchronized (set) {
				Iterator setIterator = set.iterator();
				while (setIterator.hasNext()) {
					// Matches by identity with a full scan, since the comparator's measure depends
					// on the current time and a tree lookup could miss the entry.
					if (setIterator.next() == a) {
						setIterator.remove();
						break;
					}
				}
			}
			map.remove(p);
			covered -= a.size();
			return true;
		} else {
			return false;
		}
		
	}
	
	public long getLimit() {
		return this.limit;
	}
	
	public long getCovered() {
		return this.covered;
	}
	
	
}
