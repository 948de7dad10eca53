/*
 * Contract for a set of clusters that a ClusteringMethod can rearrange, with vector and
 * regularizer hooks.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Collection;

public interface Model {

  public Collection getClusters();
  public void addCluster(Cluster cluster);
  public void optimize(ClusteringMethod method);
  public void addVector(Vector v);
  public void setRegularizer(Regularizer r);

}
