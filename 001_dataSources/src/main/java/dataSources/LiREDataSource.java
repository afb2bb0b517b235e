/*
 * Builds, once per image folder, a Lucene index of LiRE features for every .jpg in that folder and
 * answers a query image with a ranked list of matching files, using nine feature weights. The
 * constructor logs the positive weights, stores all nine and writes the index only when no index
 * folder exists yet. searchFor then opens that index on each call, so construction has to finish
 * before the first search. A build that fails is rolled back and its folder deleted through the
 * static _DataSource.discardIndex, so a later construction tries again.
 */
package dataSources;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import net.semanticmetadata.lire.DocumentBuilder;
import net.semanticmetadata.lire.DocumentBuilderFactory;
import net.semanticmetadata.lire.ImageSearchHits;
import net.semanticmetadata.lire.ImageSearcher;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;

/**
 * Sits outside the _DataSource hierarchy but offers the same searchFor signature and reaches the
 * shared cleanup helper statically.
 */
public class LiREDataSource {

    private  String pathOfTheContent = "";
    /**
     * A weight of zero or less only drops that feature from the logged summary; all nine values
     * still reach the searcher unchanged.
     */
    private double weightSC = 0;
    private double weightCL = 0;
    private double weightEH = 0;
    private double weightAC = 0;
    private double weightCEDD = 0;
    private double weightFCTH = 0;
    private double weightG = 0;
    private double weightSH = 0;
    private double weightT = 0;  


    public LiREDataSource(String PathOfTheContent, double weightSC, double weightCL, double weightEH, double weightAC, double weightCEDD, double weightFCTH, double weightG, double weightSH, double weightT) {

		// Collects "Name weight," for each positive weight in a fixed order: weightSC 0.5 and
		// weightCEDD 1.0 with the rest at 0 give "ScalableColor 0.5,CEDD 1.0,", trailing comma
		// included. The text feeds only the two log lines below.
		String superText = "";
		if(weightSC > 0)
			superText += "ScalableColor " + weightSC + ",";
		if(weightCL > 0)
			superText +=  "ColorLayout " + weightCL + ",";
		if(weightEH > 0)
			superText +=  "EdgeHistogram " + weightEH + ",";
		if(weightAC > 0)
			superText +=  "AutoColorCorrelogram " + weightAC+ ",";
		if(weightCEDD > 0)
			superText +=  "CEDD " + weightCEDD+ ",";
		if(weightFCTH > 0)
			superText +=  "FCTH " + weightFCTH+ ",";
		if(weightG > 0)
			superText +=  "Gabor " + weightG + ",";
		if(weightSH > 0)
			superText +=  "SimpleColorHistogram " + weightSH + ",";
		if(weightT > 0)
			superText +=  "Tamura " + weightT + ",";

 		Logger loggerFile = Logger.getLogger("File");
		Logger loggerConsole = Logger.getLogger("Console");  

		loggerConsole.setLevel(Level.DEBUG);
		loggerFile.setLevel(Level.DEBUG);

		// Appenders are added only when the logger has none, so building several data sources in
		// one run does not print each message more than once.
		if (!loggerConsole.getAllAppenders().hasMoreElements())             
			loggerConsole.addAppender(new ConsoleAppender(new SimpleLayout()));

		if (!loggerFile.getAllAppenders().hasMoreElements()) 
			try {
				loggerFile.addAppender(new FileAppender(new SimpleLayout(), "logs/Test.log"));
			} catch (IOException e1) {
				// A log file that cannot be opened is only reported, and construction goes on with
				// console logging alone.
				e1.printStackTrace();
			}

		loggerFile.info("");
		loggerFile.info("");
		loggerFile.info("A LiRE-Datasource has been instantiated using \""+PathOfTheContent+"\""+" as content path" + " and the weights: " + superText);
		loggerConsole.info("");
		loggerConsole.info("");
		loggerConsole.info("A LiRE-Datasource has been instantiated using \""+PathOfTheContent+"\""+" as content path"+ " and the weights: " + superText);
        
        
        this.weightSC = weightSC;
        this.weightCL = weightCL;
        this.weightEH = weightEH;
        this.weightAC = weightAC;
        this.weightCEDD = weightCEDD;
        this.weightFCTH = weightFCTH;
        this.weightG = weightG;
        this.weightSH = weightSH;
        this.weightT = weightT;    
        
        pathOfTheContent = PathOfTheContent;

        // Only names ending in the lower-case suffix .jpg are indexed, so .JPG or .jpeg files are
        // skipped.
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        };
        // The index lives in a subfolder of the content path, and image paths are built by plain
        // concatenation, so the content path has to end with a separator. Any existing folder is
        // taken as a finished index and is neither rebuilt nor checked.
        File file = new File(pathOfTheContent + "index/");        
        if (!file.exists()) {            
            System.out.println("Index will be written on \"" + pathOfTheContent + "index/\n");
            IndexWriter iw = null;
            try {
                //gives the list of the images in the database
                String[] CBIRsFiles = new File(pathOfTheContent).list(filter);
                // The full builder stores every feature it offers, so one index serves the
                // searcher whatever weights are later set.
                DocumentBuilder builder = DocumentBuilderFactory.getFullDocumentBuilder();
                // CREATE mode replaces any index data already in the folder.
                iw = new IndexWriter(FSDirectory.open(new File(pathOfTheContent + "/index/")), new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46)).setOpenMode(IndexWriterConfig.OpenMode.CREATE));
                for (String identifier : CBIRsFiles) {
                    String filePath = pathOfTheContent + identifier;
                    FileInputStream stream = new FileInputStream(filePath);
                    // The bare file name is stored as the identifier; searchFor reads it back and
                    // puts the content path in front of it.
                    Document doc = builder.createDocument(stream, identifier);
                    stream.close();
                    iw.addDocument(doc);
                }
                iw.forceMerge(1);
                iw.close();                
                // Clearing the writer marks success, so the finally block discards only a build
                // that was interrupted by an exception.
                iw = null;
            } catch (CorruptIndexException ex) {
                System.err.println("The Index appears to be corrupt: " + ex);
            } catch (LockObtainFailedException ex) {
                System.err.println("No lock obtained: " + ex);
            } catch (IOException ex) {
                System.err.println("IO-Exception: " + ex);
            } finally {
                // A build that did not finish leaves no index folder behind, so it is built again.
                if (iw != null)
                    _DataSource.discardIndex(iw, file);
            }
        }        
    }


    /**
     * Returns numberOfHits tuples, fewer when the index holds fewer images, or null on an
     * IOException, which is printed.
     */
    public LinkedList<_ResultTuple> searchFor(String inputPicture, int numberOfHits) {
        LinkedList<_ResultTuple> ret;
        FileInputStream imageStream = null;
        IndexReader reader = null;
        try {
            // The index is opened afresh on every search and closed in the finally block, so no
            // reader is kept between calls.
            reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent + "/index/")));
            // All nine stored weights go to the searcher as they are, zero ones included, and at
            // most numberOfHits hits come back.
            ImageSearcher searcher = ImageSearcherFactory.createNineWeightedFeatureImageSearcher(numberOfHits, weightSC, weightCL, weightEH,weightAC,weightCEDD,weightFCTH,weightG,weightSH,weightT);

            imageStream = new FileInputStream(inputPicture);
            BufferedImage bimg = ImageIO.read(imageStream);

			ImageSearchHits hits = searcher.search(bimg, reader);
            ret = new LinkedList<_ResultTuple>();
            for (int i = 0; i < hits.length(); i++) {
                // Each hit becomes the content path plus its stored file name, paired with 1.0
                // minus the hit's score, so a score of 0.25 is reported as 0.75.
                ret.add(new _ResultTuple(pathOfTheContent + hits.doc(i).get("descriptorImageIdentifier"), 1.0 - hits.score(i)));
            }
            return ret;
        } catch (CorruptIndexException ex) {
            System.err.println("The Index appears to be corrupt: " + ex);
            return null;
        } catch (IOException ex) {
            System.err.println("IO-Exception: " + ex);
            return null;
        } finally {
            // Close failures are swallowed so that a result already produced, or the null from a
            // catch, is still returned.
            try {
                if (reader != null)
                    reader.close();
                if (imageStream != null)
                    imageStream.close();
            } catch (IOException ex) {
            }
        }
    }
}
