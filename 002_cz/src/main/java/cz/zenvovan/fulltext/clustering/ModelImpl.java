/*
 * Keeps clusters in a set and hands optimisation to the given ClusteringMethod.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ModelImpl implements Model {
  
  protected Collection clusters = new HashSet();
  
  public Collection getClusters() {
    return clusters;
  }

  public void addCluster(Cluster cluster) {
    clusters.add(cluster);
  }

  public void optimize(ClusteringMethod method) {
    // The set is replaced by whatever the method returns, so a collection obtained earlier from
    // getClusters may no longer be the model's current one.
    clusters = method.optimize(getClusters());
  }

  /**
   * Tato metoda nebude implementovana.
   */
  public void addVector(Vector v) {
  }

  /**
   * regularizators are not implemented yet
   * @see cz.zenvovan.fulltext.clustering.Model#setRegularizer(Regularizer)
   */
  public void setRegularizer(Regularizer r) {
  }
  
  public String toString(){
  	StringBuffer sb = new StringBuffer();
  	for (Iterator iter = getClusters().iterator(); iter.hasNext();) {
		sb.append(iter.next().toString()).append("\n");
	}
  	return sb.toString();
  }

}
