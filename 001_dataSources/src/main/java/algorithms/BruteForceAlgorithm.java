package algorithms;

import dataSources._DataSource;
import dataSources._ResultTuple;

import features.AutoColorCorrelogram;
import features.CEDD;
import features.ColorLayout;
import features.EdgeHistogram;
import features.FCTH;
import features.Gabor;
import features.ScalableColor;
import features.SimpleColorHistogram;
import features.Tamura;
import features._Feature;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

import scalings.P2Norm;
import scalings._Scaling;

public class BruteForceAlgorithm extends Algorithm
{
    Logger loggerFile = Logger.getLogger("File");
    Logger loggerConsole = Logger.getLogger("Console");

    public double bestSumOfRankDeviation = 1E16;
    public double bestSumOfRankDeviationSquared = 1E16;
    public double bestSumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs = 1E16;

    private LinkedList<_ResultTuple> byCbirReturnedResultSetForCurrentInputImage;
    public double[][][] similarityScoreTable = null;

    /**
     * Always returns true.
     */
    public boolean setReturnedResultSet(LinkedList<_ResultTuple> returnedResultSet)
    {
        byCbirReturnedResultSetForCurrentInputImage = returnedResultSet;
        return true;
    }

    public List<_ResultTuple> getReceivedResultSet()
    {
        return byCbirReturnedResultSetForCurrentInputImage;
    }

    public void init()
    {
        // Large starting values make the first evaluated configuration always become the best.
        bestSumOfRankDeviation = 1E16;
        bestSumOfRankDeviationSquared = 1E16;
        bestSumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs = 1E16;

        // One row per returned result image and one column per feature; the third dimension holds
        // a single distance. Indices stay valid only while the result set and the feature list
        // keep the order they had when init ran.
        similarityScoreTable = new double[getReceivedResultSet().size()][getImplementedFeatures().size()][1];

        for (int i = 0; i < getReceivedResultSet().size(); i++)
        {
            for (int j = 0; j < getImplementedFeatures().size(); j++)
            {
                similarityScoreTable[i][j][0] = getImplementedFeatures().get(j).getDistanceTo(getReceivedResultSet().get(i).getImagePath());
            }
        }
    }

    public BruteForceAlgorithm(String testSetPath, _DataSource CBIRs, int numberOfResultitems, int config)
    {
        super(testSetPath, CBIRs, numberOfResultitems);

        // config selects the features of the first round: 1 all nine, 2 ScalableColor, ColorLayout
        // and EdgeHistogram, 3 the other six. This count sizes the first result table and must
        // match the number of features added for that config below.
        if (config == 1)
            NUMBER_OF_THE_IN_THE_MIDLEWARE_IMPLEMENTED_FEATURES = 9;

        if (config == 2)
            NUMBER_OF_THE_IN_THE_MIDLEWARE_IMPLEMENTED_FEATURES = 3;
            
        if (config == 3)
            NUMBER_OF_THE_IN_THE_MIDLEWARE_IMPLEMENTED_FEATURES = 6;            

        loggerFile.setLevel(Level.DEBUG);
        loggerConsole.setLevel(Level.INFO);

        // Log4j loggers are shared by name, so appenders are added only when none exist yet.
        // Otherwise each new instance would duplicate every log line.
        if (!loggerFile.getAllAppenders().hasMoreElements())
        {
            try
            {
                loggerFile.addAppender(new FileAppender(new SimpleLayout(), "logs/Test.log"));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (!loggerConsole.getAllAppenders().hasMoreElements())
        {
            loggerConsole.addAppender(new ConsoleAppender(new SimpleLayout()));
        }

        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".jpg");
            }
        };

        // File.list returns null when testSetPath is not a readable directory, and then
        // testSet.length below throws. Only the file names come from here; the images themselves
        // are loaded from CBIRs/TestSet1/.
        String testSet[] = new File(testSetPath).list(filter);

        //Reduce number of implemented features round by round 
        Boolean goOn = true;
        Boolean isFirstRun = true;

        //Inittiere Array, das den detektierten Feature-Config-i im i-ten Testbild speichert
        int[][] resultTable = new int[1][1];

        LinkedList<String> relevantFeaturesForThisRun = new LinkedList<String>();

        do
        {
            int imageIndex = -1;
            clearImplementedFeatures();

            //Inittiere Array, das den detektierten Feature-Config-i im i-ten Testbild speichert
            resultTable = new int[testSet.length][relevantFeaturesForThisRun.size()];

            if (isFirstRun)
            {
                // The first round tests every feature of the chosen config while
                // relevantFeaturesForThisRun is still empty, so the column count comes from the
                // config.
                resultTable = new int[testSet.length][NUMBER_OF_THE_IN_THE_MIDLEWARE_IMPLEMENTED_FEATURES];
            }

            for (String inputImage : testSet)
            {
                imageIndex++;

                String temp = "The following features will be tested: ";

                //Hole neues Bild
                String pathOfNewInputImage = "CBIRs/TestSet1/" + inputImage;

                // Features are rebuilt for each test image because each one is constructed with
                // the input image's path.
                clearImplementedFeatures();

                if (config == 1)
                {
                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("ScalableColor") || isFirstRun)
                    {
                        addImplementedFeature(new ScalableColor(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("ColorLayout") || isFirstRun)
                    {
                        addImplementedFeature(new ColorLayout(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("EdgeHistogram") || isFirstRun)
                    {
                        addImplementedFeature(new EdgeHistogram(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("FCTH") || isFirstRun)
                    {
                        addImplementedFeature(new FCTH(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("CEDD") || isFirstRun)
                    {
                        addImplementedFeature(new CEDD(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("SimpleColorHistogram") || isFirstRun)
                    {
                        addImplementedFeature(new SimpleColorHistogram(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("AutoColorCorrelogram") || isFirstRun)
                    {
                        addImplementedFeature(new AutoColorCorrelogram(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("Tamura") || isFirstRun)
                    {
                        addImplementedFeature(new Tamura(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("Gabor") || isFirstRun)
                    {
                        addImplementedFeature(new Gabor(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }
                }

                if (config == 2)
                {
                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("ScalableColor") || isFirstRun)
                    {
                        addImplementedFeature(new ScalableColor(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("ColorLayout") || isFirstRun)
                    {
                        addImplementedFeature(new ColorLayout(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("EdgeHistogram") || isFirstRun)
                    {
                        addImplementedFeature(new EdgeHistogram(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }
                }
                
                if (config == 3)
                {
                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("FCTH") || isFirstRun)
                    {
                        addImplementedFeature(new FCTH(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("CEDD") || isFirstRun)
                    {
                        addImplementedFeature(new CEDD(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("SimpleColorHistogram") || isFirstRun)
                    {
                        addImplementedFeature(new SimpleColorHistogram(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("AutoColorCorrelogram") || isFirstRun)
                    {
                        addImplementedFeature(new AutoColorCorrelogram(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("Tamura") || isFirstRun)
                    {
                        addImplementedFeature(new Tamura(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }

                    //Füge Features hinzu, die in der vorangegangen Runde irgendwann eine bedeutende Rolle in Retrievel Prozess gespielt haben
                    if (relevantFeaturesForThisRun.contains("Gabor") || isFirstRun)
                    {
                        addImplementedFeature(new Gabor(pathOfNewInputImage));
                        if (imageIndex == 0)
                            temp += getImplementedFeatures().getLast().getName() + " ";
                    }
                }

                // Every image in a round gets the same feature list, so it is logged only for the
                // first.
                if (imageIndex == 0)
                {
                    loggerConsole.debug("");
                    loggerConsole.debug(temp);
                    loggerConsole.debug("");

                    loggerFile.debug("");
                    loggerFile.debug(temp);
                    loggerFile.debug("");
                }

                // The result set must be stored before calculate, because init reads it to build
                // the distance table. Weights run from 0 to 100 in steps of 10 and always total
                // 100. Each feature's best weight then fills one row of resultTable.
                setReturnedResultSet(CBIRs.searchFor(pathOfNewInputImage, numberOfResultitems));
                calculate(0, RECURSION_RANGE, RECURSION_STEP);

                //Merke dir den detektierten Feature-Config-i im i-ten Testbild
                for (int j = 0; j < getImplementedFeatures().size(); j++)
                    resultTable[imageIndex][j] = (int)getImplementedFeatures().get(j).bestWeight;
            }

            //Für die n+1 Runde muss man die zu berücksichtigenden Features neu definieren
            relevantFeaturesForThisRun = new LinkedList<String>();
            isFirstRun = false;
            // Another round runs only if the check below dropped at least one feature and more
            // than one remains. Keeping all of them would repeat the same round, and one or none
            // leaves nothing to weigh.
            goOn = false;

            loggerConsole.debug("");
            loggerFile.debug("");

            // Columns follow the fixed order in which features are added above, so column i
            // matches getImplementedFeatures().get(i). relevantFeaturesForThisRun is filled in the
            // same order. resultTable[0] throws when the test set is empty.
            for (int i = 0; i < resultTable[0].length; i++)
            {
                int relevance = 0;
                int sumOfWeights = 0;

                int min = 0;
                int max = 0;

                for (int j = 0; j < resultTable.length; j++)
                {
                    if (resultTable[j][i] > 0)
                        relevance++;

                    sumOfWeights += resultTable[j][i];

                    if (resultTable[min][i] > resultTable[j][i])
                        min = j;

                    if (resultTable[max][i] < resultTable[j][i])
                        max = j;
                }

                //Suche das zweitkleinste und das zweitgrößte Element
                int min2 = 0;
                int max2 = 0;

                // The second extremes must start at an index other than the extreme itself. With a
                // single test image, index 1 does not exist and the lookups below throw, so at
                // least two .jpg images are needed.
                if (min == 0)
                    min2 = 1;

                if (max == 0)
                    max2 = 1;

                // Looks for the second smallest and second largest weight, so one outlier on each
                // side is ignored. Example: weights {0, 30, 40, 100} give min2 = 30 and max2 = 40,
                // a range of 0.1.
                for (int j = 0; j < resultTable.length; j++)
                {
                    if (min != j & resultTable[min2][i] > resultTable[j][i])
                        min2 = j;

                    if (max != j & resultTable[max2][i] < resultTable[j][i])
                        max2 = j;
                }

                boolean thisFeatureIsFrequentlyWeightedBiggerThanZero;
                boolean itsWeightsAreOfRelevantSize;
                boolean rangeOfWeightsIsOk;

                // Wird das Feature in mindestens 60% der Testbilder mit einem Wert >0 gewertet
                thisFeatureIsFrequentlyWeightedBiggerThanZero
                    = (float)relevance / resultTable.length >= RELEVANCE_RATIO_FOR_A_FEATURE;
                // Ist der durchschnittliche Wert, den das Feature bekommt, Signifikant groß
                itsWeightsAreOfRelevantSize
                    = (float)sumOfWeights / 1000.0F >= RELEVANCE_THRESHOLD_OF_FEATURE_WEIGHT;
                // Ist die Spannweite der Gewichte klein genug
                rangeOfWeightsIsOk
                    = (double)(resultTable[max2][i] - resultTable[min2][i]) / 100 <= MAXIMUM_RANGE_OF_FEATURE_WEIGHT;

                // A feature stays for the next round only if all three tests hold. Example: a
                // weight above 0 in 3 of 5 images (60%) passes the first test. sumOfWeights must
                // reach 100 (100 / 1000 = 0.1). The trimmed range may be at most 50 weight points.
                if (thisFeatureIsFrequentlyWeightedBiggerThanZero
                    & itsWeightsAreOfRelevantSize
                    & rangeOfWeightsIsOk
                   )
                {
                    relevantFeaturesForThisRun.add(getImplementedFeatures().get(i).getName());
                    loggerConsole.debug("Relevant  : Occurrence "
                                        + (int)((float)relevance / resultTable.length * 100)
                                        + " %, " + "Average Weight " + ((float)sumOfWeights / 10 / 100)
                                        + " and " + "Wight Range " + ((double)(resultTable[max2][i] - resultTable[min2][i]) / 100) + " " + "Feature: " + getImplementedFeatures().get(i).getName());
                    
                    loggerFile.debug("Relevant  : Occurrence "
                                        + (int)((float)relevance / resultTable.length * 100) 
                                        + " %, " + "Average Weight " + ((float)sumOfWeights / 10 / 100) 
                                        + " and " + "Wight Range " + ((double)(resultTable[max2][i] - resultTable[min2][i]) / 100) + " " + "Feature: " + getImplementedFeatures().get(i).getName());
                }
                else
                {
                    loggerConsole.debug("Irrelevant: Occurrence "
                                        + (int)((float)relevance / resultTable.length * 100)
                                        + " %, " + "Average Weight " + ((float)sumOfWeights / 10 / 100)
                                        + " and " + "Wight Range " + ((double)(resultTable[max2][i] - resultTable[min2][i]) / 100) + " " + "Feature: " + getImplementedFeatures().get(i).getName());
                    
                    loggerFile.debug("Irrelevant: Occurrence "
                                     + (int)((float)relevance / resultTable.length * 100)
                                     + " %, " + "Average Weight " + ((float)sumOfWeights / 10 / 100)
                                     + " and " + "Wight Range " + ((double)(resultTable[max2][i] - resultTable[min2][i]) / 100) + " " + "Feature: " + getImplementedFeatures().get(i).getName());
                }
            }

            // Nur wenn mehr als diejenigen erkannten Features genutzt werden, welche auch im Maximum
            // und über Signifikanzniveau erkannt wurden, macht es Sinn erneut nach besseren Parametern zu suchen
            if ((resultTable[0].length > relevantFeaturesForThisRun.size())
                    &
                    (relevantFeaturesForThisRun.size() > 1))
                goOn = true;
        }
        while (goOn);

        String temp = "";

        // A single relevant feature carries the whole weight.
        if (relevantFeaturesForThisRun.size() == 1)
        {
            temp = "An analysis of the CBIRs implies that the CBIRs uses the following configuration: ";
            temp += relevantFeaturesForThisRun.getFirst() + " " + 1.0f;
        }
        else if (relevantFeaturesForThisRun.size() == 0)
        {
            temp = "An analysis of the CBIRs implies that the CBIRs' comnfiguration is unknown! ";
        }
        else
        {
            // More than one relevant feature here means the last round kept all its features.
            // getImplementedFeatures() and the columns of resultTable therefore still describe
            // them. Each value is the column mean divided by 100: weights 40, 60 and 50 over three
            // images give 0.5.
            temp = "An analysis of the CBIRs implies that the CBIRs uses the following configuration: ";

            for (int j = 0; j < getImplementedFeatures().size(); j++)
            {
                int tempInt = 0;

                for (int i = 0; i < resultTable.length; i++)
                {
                    tempInt += resultTable[i][j];
                }

                if (j == 0)
                    temp += getImplementedFeatures().get(j).getName() + " " + ((float)tempInt / resultTable.length / 100);
                else if (j == getImplementedFeatures().size() - 1)
                    temp += " and " + getImplementedFeatures().get(j).getName() + " " + ((float)tempInt / resultTable.length / 100);
                else
                    temp += ", " + getImplementedFeatures().get(j).getName() + " " + ((float)tempInt / resultTable.length / 100);
            }
        }

        loggerConsole.debug("");
        loggerConsole.info(temp);

        loggerFile.debug("");
        loggerFile.info(temp);

    }

    /**
     * Enumerates every split of range over the features in multiples of step, recursively. Each
     * level fixes one feature's weight and passes the remainder on, and the last feature takes
     * whatever is left, so the weights always sum to range. With three features, range 100 and
     * step 10 that is 66 configurations; with nine features it is 43,758. Callers pass
     * currentFeature 0.
     */
    @Override
    void calculate(int currentFeature, int range, int step)
    {
        // The pre-increment makes currentFeature 1-based from here on. Only the top-level call
        // rebuilds the distance table and resets the best scores, so the result set and the
        // features must be in place before calculate(0, ...) is called.
        if (1 == ++currentFeature)
            init();

        if (currentFeature == getImplementedFeatures().size())
        {
            getImplementedFeatures().get(currentFeature - 1).setWeight(range);

            double sumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs = 0;

            _Scaling scaling = new P2Norm(this);
            double denominator = scaling.getValue();

            //Berechne für jedes Ergebnisbild das gewichtete Scoring der aktuellen Konfiguration
            double[] newScoring = new double[getReceivedResultSet().size()];

            for (int i = 0; i < getReceivedResultSet().size(); i++)
            {
                // Bilde Ergebnisscoring für i-ten CBIRs Ergenisbild
                for (int j = 0; j < getImplementedFeatures().size(); j++)
                {
                    // Weighted sum of the distances between the input image and result image i
                    // under the current configuration.
                    newScoring[i] += (getImplementedFeatures().get(j).getWeight() / 100) * (similarityScoreTable[i][j][0]);
                }

                // Compares the CBIR's similarity coefficient with the weighted score scaled by the
                // P2Norm value. This sum only breaks ties between equal squared rank deviations.
                sumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs += Math.abs((getReceivedResultSet().get(i).getSimilarityCoefficient() - (newScoring[i] / denominator)));
            }


            double[] newRanking = new double[getReceivedResultSet().size()];

            // Ranks by repeated minimum: each pass picks the smallest remaining score, gives it the
            // next rank and overwrites it with a huge sentinel so it is not picked again. The smallest weighted distance therefore gets rank 1, and on equal
            // scores the lower index ranks first. Afterwards newScoring holds only sentinels and
            // is used only for its length.
            for (int j = 0; j < newScoring.length ; j++)
            {
                int smallest = -1;

                for (int i = 0; i < newScoring.length; i++)
                    if (smallest == -1 || newScoring[i] < newScoring[smallest])
                            smallest = i;

                newScoring[smallest] = 99999999999999999999.9;
                newRanking[smallest] = j + 1;
            }

            int sumOfRankDeviationSquared = 0;
            int sumOfRankDeviation = 0;

            // The CBIR's own order is the reference, so result i should be on rank i + 1. Example:
            // newRanking {2, 1, 3} gives a deviation of 1 + 1 + 0 = 2 and a squared deviation of 1
            // + 1 + 0 = 2.
            for (int i = 0; i < newScoring.length; i++)
            {
                sumOfRankDeviationSquared += Math.abs((i + 1) - newRanking[i]) * Math.abs((i + 1) - newRanking[i]);
                sumOfRankDeviation += Math.abs((i + 1) - newRanking[i]);
            }

            // Speichere nur dann Konfiguration, wenn RankDeviation kleiner als jede der zuvor angemeldeten ist!
            // Im Fall, dass zwei Konfigurationen die gleiche RankDeviationSquared haben,
            // entscheide dich für diejenige, die minimale Abweichung von den Similarity Coeffizienten der CBIRs besitzt
            boolean currentConfigurationIsBestConcerningPrimaryAttribute = (sumOfRankDeviationSquared < bestSumOfRankDeviationSquared);
            boolean currentConfigurationIsBestConcerningSecondaryAttributeAndEqalwithTheFirst
            = (sumOfRankDeviationSquared == bestSumOfRankDeviationSquared
               &
               sumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs < bestSumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs);

            // Strict comparisons keep the earliest enumerated configuration when both measures
            // tie. bestWeight is copied for every feature at once, so the stored weights always
            // belong to a single configuration.
            if (currentConfigurationIsBestConcerningPrimaryAttribute
                    ||
                    currentConfigurationIsBestConcerningSecondaryAttributeAndEqalwithTheFirst
               )
            {
                bestSumOfRankDeviation = sumOfRankDeviation;
                bestSumOfRankDeviationSquared = sumOfRankDeviationSquared;
                bestSumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs = sumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs;

                for (int j = 0; j < getImplementedFeatures().size(); j++)
                {
                    getImplementedFeatures().get(j).bestWeight = getImplementedFeatures().get(j).getWeight();
                }
            }

            if (getImplementedFeatures().get(0).getWeight() > 1.0 - step)
            {
                for (int i = 0; i < newScoring.length; i++)
                {
                    if (newRanking[i] == i + 1)
                    {
                        loggerConsole.trace(getReceivedResultSet().get(i).getImagePath() + " is on rank " + newRanking[i] + ".");
                        loggerFile.trace(getReceivedResultSet().get(i).getImagePath() + " is on rank " + newRanking[i] + ".");
                    }
                    else
                    {
                        loggerConsole.trace(getReceivedResultSet().get(i).getImagePath() + " should be on rank " + (i + 1) + " but" + " is placed on rank " + newRanking[i] + "  => " + Math.abs((newRanking[i] - (i + 1))));
                        loggerFile.trace(getReceivedResultSet().get(i).getImagePath() + " should be on rank " + (i + 1) + " but" + " is placed on rank " + newRanking[i] + "  => " + Math.abs((newRanking[i] - (i + 1))));
                    }
                }
            }

            // Letzte Konfiguration erreicht: beste Gewichte ausgeben
            if (getImplementedFeatures().get(0).getWeight() == 100)
            {
                String temp = "";

                for (int j = 0; j < getImplementedFeatures().size(); j++)
                {
                    if (j == 0)
                        temp += getImplementedFeatures().get(j).getName() + " " + getImplementedFeatures().get(j).bestWeight / 100;
                    else if (j == getImplementedFeatures().size() - 1)
                        temp += " and " + getImplementedFeatures().get(j).getName() + " " + getImplementedFeatures().get(j).bestWeight / 100 + " (" + bestSumOfRankDeviation + " ranks deviation) (" + bestSumOfRankDeviationSquared + " ranks squared deviation)" + "(" + bestSumOfDivergenceForimSimilarityCoeffizientOfReceivedResultSetOfCBIRs + " SC deviation)";
                    else
                        temp += ", " + getImplementedFeatures().get(j).getName() + " " + getImplementedFeatures().get(j).bestWeight / 100;
                }

                loggerConsole.debug(temp);
                loggerFile.debug(temp);
            }
        }
        else
        {
            for (int i = 0; i <= range; i += step)
            {
                //Ahne, dass die Wichtigkeit dieses Features mit i beziffert ist
                getImplementedFeatures().get(currentFeature - 1).setWeight(i);

                calculate(currentFeature, range - i, step);
            }
        }
    }

}
