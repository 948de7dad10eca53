/*
 * Contract for an algorithm that rearranges a collection of clusters and returns the result.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Collection;

public interface ClusteringMethod {

  public Collection optimize(Collection clusters);

}
