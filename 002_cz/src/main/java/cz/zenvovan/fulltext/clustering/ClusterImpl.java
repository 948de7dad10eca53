/*
 * Computes the mean as the per-component average of the LinearVector members and caches it in the
 * inherited field.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Iterator;

public class ClusterImpl extends AbstractCluster {

  public Vector getMean() {
    if(mean==null){
      double[] sum = null;
      for (Iterator iter = getVectors().iterator(); iter.hasNext();) {
        LinearVector v = (LinearVector) iter.next();
        // The dimension comes from the first vector, so members must share it; (1,2) and (3,6) sum
        // to (4,8), giving mean (2,4).
        if(sum==null){
          sum = new double[v.getDimension()];
        }
        for (int i = 0; i < v.getDimension(); i++) {
          sum[i] = sum[i] + v.getPosition(i);
        }
      }  
      for (int i = 0; i < sum.length; i++) {
        sum[i] = sum[i]/getSize();
      }
      mean = new LinearVector(sum);
    }
    return mean;
  }

}
