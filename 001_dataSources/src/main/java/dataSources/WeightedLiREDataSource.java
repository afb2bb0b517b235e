/*
 * Builds a LiRE index of every .jpg in a content folder when no index folder exists yet, and ranks
 * indexed images against a query image by a weighted mix of ScalableColor, ColorLayout and
 * EdgeHistogram. The constructor stores the three weights, passes a readable description to the
 * base class and writes the index once. Each searchFor call opens the index, searches with the
 * weights cast to float and closes it again. A failed build is rolled back and its folder removed
 * through the inherited discardIndex, and a failed search returns null.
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

import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;

public class WeightedLiREDataSource extends _DataSource {

    private  String pathOfTheContent = "";
    /**
     * Kept as doubles and narrowed to float only when the searcher is created.
     */
    private double weightSC = 0;
    private double weightCL = 0;
    private double weightEH = 0;
    

    public WeightedLiREDataSource(String PathOfTheContent, double sc,double cl, double eh) {
        // With sc 0.5, cl 0.3 and eh 0.2 the description reads "ScalableColor 0.5,ColorLayout 0.3
        // and EdgeHistogram 0.2".
        super(PathOfTheContent,"ScalableColor " + sc + "," + "ColorLayout " + cl + " and EdgeHistogram " + eh);
        
        this.weightSC = sc ;
        this.weightCL = cl ;
        this.weightEH   = eh ; 
        pathOfTheContent = PathOfTheContent;

        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Only lower-case .jpg names pass, so other image files in the folder are ignored.
                return name.endsWith(".jpg");
            }
        };
        // An existing folder is trusted as a finished index and is not rebuilt. The content path
        // needs a trailing separator, because the index folder and image paths are formed by
        // concatenation.
        File file = new File(pathOfTheContent + "index/");
        
        if (!file.exists()) {
            
            System.out.println("Index will be written on \"" + pathOfTheContent + "index/\n");
            
            IndexWriter iw = null;
            try {
                //gives the list of the images in the database
                String[] CBIRsFiles = new File(pathOfTheContent).list(filter);
                DocumentBuilder builder = DocumentBuilderFactory.getFullDocumentBuilder();
                // The full builder stores every feature, including the three weighted ones, and
                // CREATE mode overwrites any prior index data in the folder.
                iw = new IndexWriter(FSDirectory.open(new File(pathOfTheContent + "/index/")), new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46)).setOpenMode(IndexWriterConfig.OpenMode.CREATE));
                for (String identifier : CBIRsFiles) {
                    String filePath = pathOfTheContent + identifier;
                    FileInputStream stream = new FileInputStream(filePath);
                    // The file name alone is stored as the identifier and is later joined back
                    // onto the content path.
                    Document doc = builder.createDocument(stream, identifier);
                    stream.close();
                    iw.addDocument(doc);
                }
                iw.forceMerge(1);
                iw.close();                
                // Nulling the writer marks success, so the finally block rolls back and deletes
                // only a build interrupted by an exception.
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
                    discardIndex(iw, file);
            }
        }        
    }

    @Override
    public LinkedList<_ResultTuple> searchFor(String inputPicture, int numberOfHits) {
        LinkedList<_ResultTuple> ret;
        FileInputStream imageStream = null;
        IndexReader reader = null;
        try {
            // The reader is opened per call and always closed in the finally block.
            reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent + "/index/")));
            // The numbered prints trace progress: the last label printed before a failure shows
            // whether opening the file, decoding the image or the search itself stopped it.
            System.out.println("inputPicture-1: "+inputPicture);
            // The stored double weights are narrowed to float here, and at most numberOfHits hits
            // are returned.
            ImageSearcher searcher = ImageSearcherFactory.createWeightedSearcher(numberOfHits,(float)weightSC,(float)weightCL,(float)weightEH);
            System.out.println("inputPicture0: "+inputPicture);
            imageStream = new FileInputStream(inputPicture);
            System.out.println("inputPicture1: "+inputPicture);
            BufferedImage bimg = ImageIO.read(imageStream);
            System.out.println("inputPicture2: "+inputPicture);
            ImageSearchHits hits = searcher.search(bimg, reader);

            ret = new LinkedList<_ResultTuple>();
            for (int i = 0; i < hits.length(); i++) {
                // Each hit becomes the content path plus its stored file name, with the score
                // inverted, so 0.25 is reported as 0.75.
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
            // Close errors are ignored so that the list or the null from a catch is returned
            // unchanged.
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
