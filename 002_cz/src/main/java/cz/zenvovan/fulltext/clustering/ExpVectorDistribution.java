/*
 * Likelihood is e^−d for distance d: 1 at d=0, about 0.37 at d=1.
 */
package cz.zenvovan.fulltext.clustering;

public class ExpVectorDistribution implements VectorDistribution {

  public double getLikelihood(Vector v1, Vector v2) {
    double distance = v1.distance(v2);
    return Math.exp(-distance);
  }

}
