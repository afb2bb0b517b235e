package algorithms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import dataSources.TestImages;
import dataSources.WeightedLiREDataSource;

/** Runs in the Surefire working folder, since the algorithm reads CBIRs/ and writes logs/ there. */
class BruteForceAlgorithmTest {

    @Test
    void analysisFindsTheOnlyWeightedFeature() throws Exception {
        TestImages.write(new File("CBIRs/Rom"), 30, 1);
        TestImages.write(new File("CBIRs/TestSet1"), 2, 1);

        new BruteForceAlgorithm("CBIRs/TestSet1/", new WeightedLiREDataSource("CBIRs/Rom/", 1.0, 0.0, 0.0), 30, 2);

        assertTrue(new File("CBIRs/Rom/index").isDirectory());
        String log = new String(Files.readAllBytes(new File("logs/Test.log").toPath()), "UTF-8");
        assertTrue(log.contains("An analysis of the CBIRs implies that the CBIRs uses the following configuration: ScalableColor 1.0"), log);
    }
}
