package cz.zenvovan.helpdesk.cache;

import java.util.Comparator;

public class ArtefactComparator implements Comparator {
	
	protected static final float AGING = 1.0f; 

	public int compare(Object o1, Object o2) {
		Artefact a1 = (Artefact) o1;
		Artefact a2 = (Artefact) o2;

		// Unequal artefacts never compare as 0, so a TreeSet keeps both even when their measures
		// match.
		if (a1.equals(a2))
			return 0;
		else 
			if (measure(a1) < measure(a2))
				return -1;
		    else 
		    	return 1;
	}

	/**
	 * Usage of the artefact weighted by an exponential
	 * decay of the time since its last access.
	 * 
	 * @param a
	 * @return measure
	 */
	protected double measure(Artefact a) {
		long standstill = System.currentTimeMillis() - a.accessed();
		// Decays per idle second: usage 10 idle for 2 s gives 10·e^-2 ≈ 1.35. The lowest scores
		// sort first.
		return a.usage() * Math.exp(-(standstill / 1000.0) * AGING);
	}
	
	
	
}
