/*
 * Contract for a group of vectors with a cached mean, replaceable membership and widest spread.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Collection;

public interface Cluster {

  public Vector getMean();
  public Collection getVectors();
  public void addVector(Vector v);
  public int getSize();
  public void replaceVectors(Collection coll);
  public double getMaxDistance();

}
