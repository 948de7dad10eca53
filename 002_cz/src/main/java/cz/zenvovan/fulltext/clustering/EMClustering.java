/*
 * Regroups vectors among a fixed set of clusters by repeated hard reassignment. Each round moves
 * every vector to the cluster whose mean gives the highest likelihood under the supplied
 * VectorDistribution, then stops once no mean moves by THRESHOLD or more, or after MAX_ITER
 * rounds. Clusters are changed in place and returned in a new set.
 */
package cz.zenvovan.fulltext.clustering;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class EMClustering implements ClusteringMethod {
  
  protected static final double THRESHOLD = 0.0001D;
  protected static final int MAX_ITER = 10;
  protected VectorDistribution distrib;
  
  public EMClustering(VectorDistribution d){
    this.distrib = d;
  }

  public Collection optimize(Collection clusters) {    
    Object[] array = clusters.toArray();
    for (int i = 0; i < MAX_ITER; i++) {      
      // Means are taken before any vector moves, so every assignment in a round uses the same
      // centres and the shift check compares old against new.
      Vector[] mean = new Vector[array.length];
      for (int j = 0; j < array.length; j++) {
        // Each cluster passed in must hold a vector at the start, since ClusterImpl.getMean cannot
        // average an empty set with no cached mean.
        mean[j] = ((Cluster)array[j]).getMean();        
      }
      
      // do docasnych kolekci damu vektory
      Collection[] recalc = new Collection[array.length];
      for (int j = 0; j < array.length; j++) {
        recalc[j] = new HashSet();
      }
      
      // pro kazdy shluk si vemnu vsechny njeho nalezici vektory
      // vypocitam pravdepodobnost zarazeni ke vsem zbylym shlukum
      // a vektor pak zaraduju do te s nejvetsi hodnotou
      for (int j = 0; j < array.length; j++) {
        for (Iterator iter = ((Cluster)array[j]).getVectors().iterator(); iter.hasNext();) {
          Vector v = (Vector) iter.next();
          // najdem shluk s nejvetsi pravdepodobnosti
          double maxVal = 0;
          int assoc = -1;
          for (int k = 0; k < array.length; k++) {
            double likelihood = distrib.getLikelihood(mean[k], v);
            // The assoc == -1 test lets the first cluster win even at likelihood 0; strict > gives
            // ties to the lowest index.
            if(assoc == -1 || likelihood>maxVal){
              maxVal = likelihood;
              assoc = k;
            }
          }
          recalc[assoc].add(v);
        }
      }
      
      // nahradim vektory ve shlucich
      for (int j = 0; j < array.length; j++) {
        Cluster cluster = (Cluster) array[j];
        cluster.replaceVectors(recalc[j]);
      }
      
      // vypoctu odchylku mezi prumery starymi a novymi       
      double maxDiff = 0;
      for (int j = 0; j < array.length; j++) {
        Vector m = ((Cluster)array[j]).getMean();
        double diff = m.distance(mean[j]);
        if(diff>maxDiff){
          maxDiff = diff;
        }
      }
      
      // Example: a largest shift of 0.00005 is below 0.0001, so the loop ends early.
      if(maxDiff<THRESHOLD){
        break;
      }
    }    
    clusters = new HashSet();
    for (int j = 0; j < array.length; j++) {
      clusters.add(array[j]);
    }    
    return clusters;
  }
  
  public static void main(String[] args) {
    Model model = new ModelImpl();
    for (int i = 0; i < 10; i++) {
      Cluster cluster = new ClusterImpl();
      model.addCluster(cluster);
      for (int j = 0; j < 10; j++) {
        Vector vector = getRandomVector(3,10);
        cluster.addVector(vector);
      }
    }    
    for (Iterator iter = model.getClusters().iterator(); iter.hasNext();) {
      Cluster cluster = (Cluster) iter.next();
      System.out.println(cluster.getSize()+" "+cluster.getMaxDistance());
    }
    
    System.out.println("");    
    model.optimize(new EMClustering(new TanhVectorDistribution()));
    for (Iterator iter = model.getClusters().iterator(); iter.hasNext();) {
      Cluster cluster = (Cluster) iter.next();
      System.out.println(cluster.getSize()+" "+cluster.getMaxDistance());
    }
  }
  
  /**
   * Each coordinate is uniform in [0, max); dim 3 and max 10 give three values between 0 and 10.
   */
  protected static Vector getRandomVector(int dim, int max){
    double[] pos = new double[dim];
    for (int i = 0; i < dim; i++) {
        pos[i] = Math.random()*max;
    }
    return new LinearVector(pos);
  }

}
