/*
 * Checks that optimizing a two-cluster model with EM clustering over a tanh vector distribution
 * regroups points. Each cluster starts with five points of one group and one stray from the other
 * group, and the test expects two clusters of six points each, with a maximum distance under 1.
 */
package cz.zenvovan.fulltext.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class EMClusteringTest {

	private static Vector point(double x, double y) {
		return new LinearVector(new double[] { x, y });
	}

	/** Two mixed clusters of two well separated groups end with one group each, as EMClustering.main computes it. */
	@Test
	public void separatesTwoGroups() {
		Model model = new ModelImpl();
		Cluster first = new ClusterImpl();
		Cluster second = new ClusterImpl();
		model.addCluster(first);
		model.addCluster(second);
		for (int i = 0; i < 5; i++) {
			first.addVector(point(0.1 * i, 0.05 * i));
			second.addVector(point(3 + 0.1 * i, 3 - 0.05 * i));
		}
		// Each stray lies inside the other group, for example (0.2, 0.2) next to the first group's
		// (0.2, 0.1), so both sizes come out at 5 + 1 = 6 only if the two strays swap clusters.
		first.addVector(point(3.2, 3.1));
		second.addVector(point(0.2, 0.2));

		model.optimize(new EMClustering(new TanhVectorDistribution()));

		assertEquals(2, model.getClusters().size());
		for (Iterator iter = model.getClusters().iterator(); iter.hasNext();) {
			Cluster cluster = (Cluster) iter.next();
			assertEquals(6, cluster.getSize());
			assertTrue(cluster.getMaxDistance() < 1);
		}
	}
}
