/*
 * Likelihood is 1 − atan(d)/(π/2) for distance d: 1 at d=0, 0.5 at d=1, nearing 0.
 */
package cz.zenvovan.fulltext.clustering;

public class AtanVectorDistribution implements VectorDistribution {

  public double getLikelihood(Vector v1, Vector v2) {
    double distance = v1.distance(v2);
    return ((Math.PI/2)-Math.atan(distance))/(Math.PI/2);
  }

}
