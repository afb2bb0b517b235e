/*
 * Abstract base for retrieval algorithms that holds one data source plus lists of scalings and
 * features, exposed through getters and setters, and leaves the actual run to subclasses through
 * calculate(topN, progressTop, numberOfRecursionSteps). The main method constructs a
 * BruteForceAlgorithm over the same test set for fourteen data source configurations, repeated for
 * each of the values 1, 2 and 3.
 */
package algorithms;

import dataSources.AutoColorCorrelogramLiREDataSource;
import dataSources.CEDDLiREDataSource;
import dataSources.FCTHLiREDataSource;
import dataSources.GaborLiREDataSource;
import dataSources.SimpleColorHistogramLiREDataSource;
import dataSources.TamuraLiREDataSource;
import dataSources.WeightedLiREDataSource;
import dataSources._DataSource;

import features._Feature;

import java.util.LinkedList;

import scalings._Scaling;

public abstract class Algorithm {
	
	final int RECURSION_STEP = 10;
	final int RECURSION_RANGE = 100;
	final float RELEVANCE_RATIO_FOR_A_FEATURE = 0.6f;
	final float RELEVANCE_THRESHOLD_OF_FEATURE_WEIGHT = 0.1f;
	final float MAXIMUM_RANGE_OF_FEATURE_WEIGHT = 0.5f;
	/**
	 * Not final and never assigned in this class, so it stays 0 unless a subclass sets it.
	 */
	int NUMBER_OF_THE_IN_THE_MIDLEWARE_IMPLEMENTED_FEATURES;
	
	private _DataSource CBIRs;
	private LinkedList<_Scaling> implementedScalings;
	private LinkedList<_Feature> implementedFeatures;
	
	// launch the algorithm
	abstract void calculate(int topN, int progressTop, int numberOfRecursionSteps);
	/**
	 * Installs a fresh list rather than emptying the old one, so a list obtained earlier from the
	 * getter keeps its contents.
	 */
	public void clearImplementedFeatures() {
		this.implementedFeatures = new LinkedList<_Feature>();
	}
	public LinkedList<_Feature> getImplementedFeatures() {
		return implementedFeatures;
	}
	/**
	 * The features list starts as null, so clearImplementedFeatures or setImplementedFeatures must
	 * run first or this throws NullPointerException.
	 */
	public void addImplementedFeature(_Feature availableFeature) {
		this.implementedFeatures.add(availableFeature);
	}
	/**
	 * Keeps the caller's list itself, so later changes made through either reference are seen by
	 * both.
	 */
	public void setImplementedFeatures(LinkedList<_Feature> availableFeatures) {
		this.implementedFeatures = availableFeatures;
	}
	public _DataSource getCBIRs() {
		return CBIRs;
	}
	public void setCBIRs(_DataSource cbiRs) {
		CBIRs = cbiRs;
	}
	public LinkedList<_Scaling> getImplementedScalings() {
		return implementedScalings;
	}
	/**
	 * Returns true for every input, including null.
	 */
	public boolean setImplementedScalings(LinkedList<_Scaling> availableScalings) {
		this.implementedScalings = availableScalings;
		return true;
	}

	/**
	 * Assigns none of its parameters, so the data source and both lists stay null until their
	 * setters run.
	 */
	public Algorithm(String testSetPath, _DataSource CBIRs, int numberOfResultitems) {
   
	}
	
	public static void main(String[] args) {
		
		// i takes 1, 2 and 3 and is passed as the fourth constructor argument, giving 42
		// constructions in total.
		for (int i = 1; i < 4; i++) {
			
			// The three weights sum to 1.0 in every configuration below, e.g. 0.12 + 0.65 + 0.23.
			_DataSource myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 1.0, 0.0, 0.0);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.0, 1.0, 0.0);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.0, 0.0, 1.0);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.33, 0.33, 0.34);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.0, 0.5, 0.5);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.5, 0.0, 0.5);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.5, 0.5, 0.0);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new WeightedLiREDataSource("CBIRs/Rom/", 0.12, 0.65, 0.23);
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			// The single-feature sources take only the image folder path and no weights.
			myCBIRs = new GaborLiREDataSource("CBIRs/Rom/");
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new TamuraLiREDataSource("CBIRs/Rom/");
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new AutoColorCorrelogramLiREDataSource("CBIRs/Rom/");
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new CEDDLiREDataSource("CBIRs/Rom/");
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new FCTHLiREDataSource("CBIRs/Rom/");
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);
			
			myCBIRs = new SimpleColorHistogramLiREDataSource("CBIRs/Rom/");
			
			new BruteForceAlgorithm("CBIRs/TestSet1/", myCBIRs, 30, i);

		}
	}
}
