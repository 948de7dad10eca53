/*
 * Likelihood is 1 − tanh(d) for distance d, written with exponentials: 1 at d=0, nearing 0.
 */
package cz.zenvovan.fulltext.clustering;

public class TanhVectorDistribution implements VectorDistribution {

  public double getLikelihood(Vector v1, Vector v2) {
    double distance = v1.distance(v2);
    return 1-((Math.exp(distance)-Math.exp(-distance))/(Math.exp(distance)+Math.exp(-distance)));
  }
}
