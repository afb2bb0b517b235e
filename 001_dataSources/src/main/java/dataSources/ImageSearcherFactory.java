/*
 * Builds WeightedFeatureImageSearcher instances. The three-weight method sets only ScalableColor,
 * ColorLayout and EdgeHistogram. The nine-weight method sets every slot in the searcher's fixed
 * order.
 */
package dataSources;

import net.semanticmetadata.lire.ImageSearcher;

/**
 * The weighted searchers that LiRE's own ImageSearcherFactory does not offer.
 */
public class ImageSearcherFactory {

    public static ImageSearcher createWeightedSearcher(int maxHits, float weightSC, float weightCL, float weightEH) {
        // The float weights widen to double for the varargs constructor, which leaves the other
        // six weights at 0.
        return new WeightedFeatureImageSearcher(maxHits, weightSC, weightCL, weightEH);
    }

    public static ImageSearcher createNineWeightedFeatureImageSearcher(int maxHits, double weightSC, double weightCL, double weightEH,
            double weightAC, double weightCEDD, double weightFCTH, double weightG, double weightSH, double weightT) {
        return new WeightedFeatureImageSearcher(maxHits, weightSC, weightCL, weightEH, weightAC, weightCEDD, weightFCTH, weightG, weightSH, weightT);
    }
}
