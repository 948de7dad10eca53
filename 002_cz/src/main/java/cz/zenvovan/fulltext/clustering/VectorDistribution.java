/*
 * Contract turning two vectors into a likelihood score, used to choose a vector's cluster.
 */
package cz.zenvovan.fulltext.clustering;

public interface VectorDistribution {

  public double getLikelihood(Vector v1, Vector v2);
  
}
