/*
 * Writes 12 seeded JPEGs into a shared temporary folder once, then checks the data sources against
 * them. The single-feature sources must build an index there on construction and rank the query
 * first with similarity 1.0. A broken image must stop the build without leaving an index or open
 * files. The weighted and nine-feature sources must match LiRE's own searcher, or a single-feature
 * source, hit for hit.
 */
package dataSources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import net.semanticmetadata.lire.ImageSearchHits;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceSearchTest {

    /**
     * Static, so every test shares one folder and the index built by whichever source is
     * constructed first.
     */
    @TempDir
    static File folder;
    static String content;
    static String query;

    @BeforeAll
    static void images() throws Exception {
        TestImages.write(folder, 12, 7);
        content = folder.getPath() + "/";
        // The 12 written images are img00 to img11, so img03 is one of the indexed images.
        query = content + "img03.jpg";
    }

    @Test
    void singleFeatureSourcesIndexOnFirstUseAndFindTheQueryFirst() {
        List<_DataSource> sources = List.of(new CEDDLiREDataSource(content), new FCTHLiREDataSource(content),
                new GaborLiREDataSource(content), new TamuraLiREDataSource(content),
                new AutoColorCorrelogramLiREDataSource(content), new SimpleColorHistogramLiREDataSource(content));
        // The check runs before any search, so it is construction alone that has to build the
        // index.
        assertTrue(new File(folder, "index").isDirectory());
        for (_DataSource source : sources) {
            LinkedList<_ResultTuple> result = source.searchFor(query, 5);
            assertEquals(5, result.size(), source.getClass().getName());
            assertEquals(query, result.getFirst().getImagePath(), source.getClass().getName());
            // The query image is itself indexed, so its own distance is 0 and its similarity is
            // 1.0.
            assertEquals(1.0, result.getFirst().getSimilarityCoefficient(), 1e-6);
            // Asking for 20 results from a 12-image index returns all 12, so the result size is
            // capped by the index.
            assertEquals(12, source.searchFor(query, 20).size(), source.getClass().getName());
        }
    }

    @Test
    void aFailedIndexBuildLeavesNoIndexAndTheNextSourceBuildsIt(@TempDir File images) throws Exception {
        TestImages.write(images, 3, 5);
        File bad = new File(images, "bad.jpg");
        // a JPEG start that ImageIO cannot read
        Files.write(bad.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5 });
        String path = images.getPath() + "/";
        new CEDDLiREDataSource(path);
        // A failed build must leave no index folder, so the next source constructed tries again.
        assertFalse(new File(images, "index").exists());

        bad.delete();
        // Comparing descriptor counts before the build and after 20 searches shows that readers
        // and writers are closed each time.
        int before = TestImages.openFiles();
        CEDDLiREDataSource source = new CEDDLiREDataSource(path);
        assertTrue(TestImages.openFiles() <= before);
        // Three images remain after the bad one is deleted, so a request for 30 returns 3.
        assertEquals(3, source.searchFor(path + "img01.jpg", 30).size());
        for (int i = 0; i < 20; i++)
            source.searchFor(path + "img01.jpg", 3);
        assertTrue(TestImages.openFiles() <= before);
    }

    /** LiRE's own single-feature searcher, for comparison. */
    static List<String> lireOrder(net.semanticmetadata.lire.ImageSearcher searcher) throws Exception {
        // try-with-resources closes the reader, which keeps the index files free for later tests.
        try (IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(folder, "index")))) {
            ImageSearchHits hits = searcher.search(ImageIO.read(new File(query)), reader);
            List<String> order = new ArrayList<String>();
            for (int i = 0; i < hits.length(); i++)
                order.add(content + hits.doc(i).get("descriptorImageIdentifier") + " " + (1.0 - hits.score(i)));
            return order;
        }
    }

    static List<String> order(LinkedList<_ResultTuple> result) {
        List<String> order = new ArrayList<String>();
        for (_ResultTuple tuple : result)
            order.add(tuple.getImagePath() + " " + tuple.getSimilarityCoefficient());
        return order;
    }

    @Test
    void weightedSourceIgnoresFeaturesOfWeightZero() throws Exception {
        // Only EdgeHistogram has a nonzero weight, so the result must equal LiRE's EdgeHistogram
        // searcher over all 12 images.
        WeightedLiREDataSource source = new WeightedLiREDataSource(content, 0.0, 0.0, 1.0);
        assertEquals(lireOrder(net.semanticmetadata.lire.ImageSearcherFactory.createEdgeHistogramImageSearcher(12)),
                order(source.searchFor(query, 20)));
    }

    @Test
    void nineFeatureSourceWeighsTheStoredFeatures() throws Exception {
        // Only the CEDD weight is set, so the ranking and similarities must equal the CEDD-only
        // source.
        LiREDataSource source = new LiREDataSource(content, 0, 0, 0, 0, 1.0, 0, 0, 0, 0);
        assertEquals(order(new CEDDLiREDataSource(content).searchFor(query, 12)), order(source.searchFor(query, 20)));

        // With mixed weights, the query must still come first and the similarities must never rise
        // down the list.
        LinkedList<_ResultTuple> mixed = new LiREDataSource(content, 0.3, 0.2, 0.1, 0.1, 0.1, 0.1, 0.05, 0.05, 0.0).searchFor(query, 12);
        assertEquals(query, mixed.getFirst().getImagePath());
        for (int i = 1; i < mixed.size(); i++)
            assertTrue(mixed.get(i - 1).getSimilarityCoefficient() >= mixed.get(i).getSimilarityCoefficient());
    }
}
