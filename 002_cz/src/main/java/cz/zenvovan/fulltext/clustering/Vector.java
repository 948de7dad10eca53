/*
 * Contract for a point with a length, given by size, and a distance to another point.
 */
package cz.zenvovan.fulltext.clustering;

public interface Vector {

  public double size();
  public double distance(Vector v);
  
}
