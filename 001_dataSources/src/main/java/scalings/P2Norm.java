/*
 * Derives a scaling value from the algorithm's similarity score table, weighting each feature's
 * score at index 0 by its weight as a percentage and keeping the largest row total.
 */
package scalings;

import algorithms.BruteForceAlgorithm;

public class P2Norm extends _Scaling {

	
	// The scaling value is the largest weighted score sum over all received results.
	public P2Norm(BruteForceAlgorithm myAlgorithm){
		
		// Starts at zero, so no results or only negative sums give zero.
		double denominator=0;
		
		double[] weights = new double [myAlgorithm.getImplementedFeatures().size()];
		

		for(int i=0;i<myAlgorithm.getImplementedFeatures().size();i++) 
			weights[i] = myAlgorithm.getImplementedFeatures().get(i).getWeight();
		
		for(int i=0;i<myAlgorithm.getReceivedResultSet().size();i++) {
			
			double sum = 0;
			
			for(int j=0;j<myAlgorithm.getImplementedFeatures().size();j++) {
				// Weight 50 and score 0.8 add 0.4 to the sum.
				sum+=((weights[j]/100.0)*myAlgorithm.similarityScoreTable[i][j][0]);
			}
			
			if(sum > denominator)
				denominator = sum;
		}

		this.value = denominator;
	}

}
