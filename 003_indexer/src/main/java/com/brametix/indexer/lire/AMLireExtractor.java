/*
 * Maps each constant to a LIRE global feature class, so callers pick image descriptors by enum
 * instead of by class.
 */
package com.brametix.indexer.lire;

import net.semanticmetadata.lire.imageanalysis.features.GlobalFeature;

public enum AMLireExtractor {
	CEDD(net.semanticmetadata.lire.imageanalysis.features.global.CEDD.class),
	AutoColorCorrelogram(net.semanticmetadata.lire.imageanalysis.features.global.AutoColorCorrelogram.class),
	ColorLayout(net.semanticmetadata.lire.imageanalysis.features.global.ColorLayout.class),
	EdgeHistogram(net.semanticmetadata.lire.imageanalysis.features.global.EdgeHistogram.class),
	PHOG(net.semanticmetadata.lire.imageanalysis.features.global.PHOG.class),
	FCTH(net.semanticmetadata.lire.imageanalysis.features.global.FCTH.class),
	JCD(net.semanticmetadata.lire.imageanalysis.features.global.JCD.class),
	BinaryPatternsPyramid(net.semanticmetadata.lire.imageanalysis.features.global.BinaryPatternsPyramid.class),
	FuzzyOpponentHistogram(net.semanticmetadata.lire.imageanalysis.features.global.FuzzyOpponentHistogram.class),
	/**
	 * The only feature LireIndexSearcher compares on; LireIndexWriter extracts all twelve, so each
	 * image document carries every feature.
	 */
	JpegCoefficientHistogram(net.semanticmetadata.lire.imageanalysis.features.global.JpegCoefficientHistogram.class),
	LocalBinaryPatterns(net.semanticmetadata.lire.imageanalysis.features.global.LocalBinaryPatterns.class),
	ScalableColor(net.semanticmetadata.lire.imageanalysis.features.global.ScalableColor.class);
    
	/**
	 * Holds the class, not an instance. LireIndexWriter passes it to
	 * GlobalDocumentBuilder.addExtractor and LireIndexSearcher passes it to
	 * GenericFastImageSearcher.
	 */
	Class<? extends GlobalFeature> extractor;
	
	AMLireExtractor( Class<? extends GlobalFeature> extractor ) {
		this.extractor = extractor;
	} 
	
	public  Class<? extends GlobalFeature> getExtractor( ) {
		return extractor;
	}
	
}
