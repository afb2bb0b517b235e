package algorithms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

        // the average weight logged sums the weight each test image gave the feature once
        String round = log.substring(log.lastIndexOf("The following features will be tested"));
        Matcher best = Pattern.compile("DEBUG - ScalableColor (\\d\\.\\d),").matcher(round);
        int sumOfWeights = 0;
        while (best.find())
            sumOfWeights += Math.round(Float.parseFloat(best.group(1)) * 100);
        assertTrue(round.contains("Average Weight " + ((float)sumOfWeights / 10 / 100) + " and"), round);
    }
}
