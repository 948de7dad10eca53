/*
 * Keeps a cluster's vectors in a set and caches their mean, leaving the mean calculation to
 * subclasses; adding a vector clears the cache so getMean recomputes it.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public abstract class AbstractCluster implements Cluster {
  
  protected Collection vectors = new HashSet();
  protected Vector mean;

  public Collection getVectors() {
    return vectors;
  }

  public void addVector(Vector v) {
    vectors.add(v);
    mean = null;
  }
  
  public int getSize(){
    return vectors.size();
  }
  
  public void replaceVectors(Collection coll){
	// Stores the given collection itself, not a copy; an empty one keeps the old mean cached, so
	// getMean returns it instead of averaging nothing.
	this.vectors = coll;
  	if(coll.size()>0){
  	  mean = null;
  	}  	  
  }
  
  public String toString(){
  	StringBuffer sb = new StringBuffer();
  	for (Iterator iter = getVectors().iterator(); iter.hasNext();) {
		sb.append(iter.next().toString()).append("\n");
	}
  	return sb.toString();
  }
  
  /**
   * Compares every ordered pair, including each vector with itself, so it returns 0 for zero or
   * one vector.
   */
  public double getMaxDistance(){
  	double max = 0;
  	for (Iterator iter1 = getVectors().iterator(); iter1.hasNext();) {
		Vector v1 = (Vector) iter1.next();
		for (Iterator iter2 = getVectors().iterator(); iter2.hasNext();) {
			Vector v2 = (Vector) iter2.next();
			double dist = v1.distance(v2);
			if(dist>max){
			  max = dist;
			}
		}
	}    
    return max;
  }

}
