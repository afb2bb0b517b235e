/*
 * Checks the nine feature classes, each built from an image path: every one must be 0 from its own
 * image and above 0 from another, and none may leave a file open. The test also requires a wrong
 * path to be reported on stderr and the two distance classes' main methods to print their example
 * results.
 */
package features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dataSources.TestImages;
import distances.EuclidianDistance;
import distances.ManhattanDistance;

class FeatureDistanceTest {

    @TempDir
    File folder;

    @Test
    void everyFeatureIsZeroToItselfAndPositiveToAnotherImage() throws Exception {
        TestImages.write(folder, 2, 3);
        String a = new File(folder, "img00.jpg").getPath();
        String b = new File(folder, "img01.jpg").getPath();
        // Each feature class has a constructor taking a path string, so all nine fit the same
        // Function and run in one loop.
        List<Function<String, _Feature>> features = List.of(ScalableColor::new, ColorLayout::new, EdgeHistogram::new,
                AutoColorCorrelogram::new, CEDD::new, FCTH::new, Gabor::new, SimpleColorHistogram::new, Tamura::new);
        // The baseline is taken before any feature reads an image, so a descriptor left open by
        // any of the nine raises the count.
        int openFiles = TestImages.openFiles();
        for (Function<String, _Feature> feature : features) {
            _Feature f = feature.apply(a);
            assertEquals(0.0, f.getDistanceTo(a), 1e-9, f.getName());
            assertTrue(f.getDistanceTo(b) > 0, f.getName());
        }
        assertTrue(TestImages.openFiles() <= openFiles);
    }

    @Test
    void aWrongPathIsReported() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // stderr is swapped only for the constructor call and restored in finally, so a failure
        // cannot leave it redirected for other tests.
        System.setErr(new PrintStream(captured));
        try {
            new CEDD("no/such.jpg");
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("The path of the new input image (no/such.jpg) seems to be incorrect."));
    }

    @Test
    void distanceMainsPrintTheirExamples() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            EuclidianDistance.main(new String[0]);
            ManhattanDistance.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // This is an exact match: sqrt(10), then 4.0, each followed by the platform line
        // separator, so any extra output fails the test.
        assertEquals(Math.sqrt(10) + System.lineSeparator() + 4.0 + System.lineSeparator(), captured.toString());
    }
}
