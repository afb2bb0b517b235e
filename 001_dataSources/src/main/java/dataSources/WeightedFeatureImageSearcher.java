/*
 * The query image's features are extracted once. Then each live document of the index is read, and
 * its stored feature bytes are decoded for each nonzero weight. The weighted distances are summed
 * into one score per document, and a TreeSet trims the results after every insert so that it holds
 * only the maxHits smallest sums. The hits go out together with the largest sum seen over all
 * scanned documents.
 */
package dataSources;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.TreeSet;

import net.semanticmetadata.lire.AbstractImageSearcher;
import net.semanticmetadata.lire.DocumentBuilder;
import net.semanticmetadata.lire.ImageDuplicates;
import net.semanticmetadata.lire.ImageSearchHits;
import net.semanticmetadata.lire.imageanalysis.AutoColorCorrelogram;
import net.semanticmetadata.lire.imageanalysis.CEDD;
import net.semanticmetadata.lire.imageanalysis.ColorLayout;
import net.semanticmetadata.lire.imageanalysis.EdgeHistogram;
import net.semanticmetadata.lire.imageanalysis.FCTH;
import net.semanticmetadata.lire.imageanalysis.Gabor;
import net.semanticmetadata.lire.imageanalysis.LireFeature;
import net.semanticmetadata.lire.imageanalysis.ScalableColor;
import net.semanticmetadata.lire.imageanalysis.SimpleColorHistogram;
import net.semanticmetadata.lire.imageanalysis.Tamura;
import net.semanticmetadata.lire.impl.SimpleImageSearchHits;
import net.semanticmetadata.lire.impl.SimpleResult;
import net.semanticmetadata.lire.utils.ImageUtils;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

/**
 * Ranks every document of an index written by the full document builder by the weighted sum of
 * the distances of up to nine LiRE features to the query image. Weights follow the order
 * ScalableColor, ColorLayout, EdgeHistogram, AutoColorCorrelogram, CEDD, FCTH, Gabor,
 * SimpleColorHistogram, Tamura; missing ones are 0, and a feature weighted 0 is not read.
 */
public class WeightedFeatureImageSearcher extends AbstractImageSearcher {

    /**
     * FEATURES and FIELDS are parallel arrays, and the weights use the same index: slot i names
     * both the feature class and its stored field, so reordering one of the three means reordering
     * the other two.
     */
    private static final Class<?>[] FEATURES = {ScalableColor.class, ColorLayout.class, EdgeHistogram.class,
            AutoColorCorrelogram.class, CEDD.class, FCTH.class, Gabor.class, SimpleColorHistogram.class, Tamura.class};
    private static final String[] FIELDS = {DocumentBuilder.FIELD_NAME_SCALABLECOLOR, DocumentBuilder.FIELD_NAME_COLORLAYOUT,
            DocumentBuilder.FIELD_NAME_EDGEHISTOGRAM, DocumentBuilder.FIELD_NAME_AUTOCOLORCORRELOGRAM, DocumentBuilder.FIELD_NAME_CEDD,
            DocumentBuilder.FIELD_NAME_FCTH, DocumentBuilder.FIELD_NAME_GABOR, DocumentBuilder.FIELD_NAME_COLORHISTOGRAM,
            DocumentBuilder.FIELD_NAME_TAMURA};

    private int maxHits;
    /**
     * Sized to all nine features, so weights the caller leaves out stay 0.
     */
    private double[] weights = new double[FEATURES.length];

    /**
     * At most nine weights can be given, since arraycopy throws on a longer array; the caller's
     * array is copied, not kept.
     */
    public WeightedFeatureImageSearcher(int maxHits, double... weights) {
        this.maxHits = maxHits;
        System.arraycopy(weights, 0, this.weights, 0, weights.length);
    }

    /**
     * Each call returns a fresh instance through the no-argument constructor, and a reflection
     * failure becomes an unchecked exception.
     */
    private static LireFeature newFeature(int i) {
        try {
            return (LireFeature) FEATURES[i].newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ImageSearchHits search(BufferedImage image, IndexReader reader) throws IOException {
        // The document builder scales large images down before extracting, so the query is too.
        if (Math.max(image.getWidth(), image.getHeight()) > DocumentBuilder.MAX_IMAGE_SIDE_LENGTH)
            image = ImageUtils.scaleImage(image, DocumentBuilder.MAX_IMAGE_SIDE_LENGTH);
        // A null slot marks a feature of weight 0, which the document loop skips, so such a
        // feature is neither extracted nor read.
        LireFeature[] query = new LireFeature[FEATURES.length];
        for (int i = 0; i < FEATURES.length; i++) {
            if (weights[i] != 0) {
                query[i] = newFeature(i);
                query[i].extract(image);
            }
        }
        TreeSet<SimpleResult> docs = new TreeSet<SimpleResult>();
        // Tracked over every scanned document, including those later dropped from the set.
        float maxDistance = 0;
        // Null means the index has no deletions, so every document from 0 to maxDoc - 1 is scored.
        Bits liveDocs = MultiFields.getLiveDocs(reader);
        for (int d = 0; d < reader.maxDoc(); d++) {
            if (liveDocs != null && !liveDocs.get(d))
                continue;
            Document doc = reader.document(d);
            float distance = 0;
            for (int i = 0; i < FEATURES.length; i++) {
                if (query[i] == null)
                    continue;
                LireFeature stored = newFeature(i);
                // Every document must carry the field of each weighted feature, since a missing
                // field yields null bytes here.
                BytesRef bytes = doc.getBinaryValue(FIELDS[i]);
                stored.setByteArrayRepresentation(bytes.bytes, bytes.offset, bytes.length);
                // For example, weights 0.5 and 0.2 with distances 4 and 10 add 2.0 + 2.0 = 4.0 to
                // the score.
                distance += (float) weights[i] * query[i].getDistance(stored);
            }
            maxDistance = Math.max(maxDistance, distance);
            // SimpleResult orders by distance, so last() is the farthest result kept. With maxHits
            // 2 and distances 3, 1, 2, the third add gives {1, 2, 3} and 3 is removed.
            docs.add(new SimpleResult(distance, doc, d));
            if (docs.size() > maxHits)
                docs.remove(docs.last());
        }
        // maxDistance goes along with the kept results so the hits can relate each distance to the
        // largest one seen.
        return new SimpleImageSearchHits(docs, maxDistance);
    }

    @Override
    public ImageSearchHits search(Document doc, IndexReader reader) {
        // Only the image-based search is supported; a search by stored document always fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public ImageDuplicates findDuplicates(IndexReader reader) {
        // Duplicate search is not supported by this searcher.
        throw new UnsupportedOperationException();
    }
}
