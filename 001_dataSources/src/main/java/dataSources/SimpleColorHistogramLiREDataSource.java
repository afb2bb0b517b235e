/*
 * Indexes every .jpg in a content folder with LiRE's full feature set, unless an index folder is
 * already there, and searches that index by simple color histogram alone. The constructor builds
 * the index, and each searchFor call opens it, compares the query image with it and closes it
 * again. A build that fails is undone through the inherited discardIndex, while a search that
 * fails is logged and yields null.
 */
package dataSources;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import net.semanticmetadata.lire.DocumentBuilder;
import net.semanticmetadata.lire.DocumentBuilderFactory;
import net.semanticmetadata.lire.ImageSearchHits;
import net.semanticmetadata.lire.ImageSearcher;
import net.semanticmetadata.lire.ImageSearcherFactory;

import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;

public class SimpleColorHistogramLiREDataSource extends _DataSource {

    private String pathOfTheContent = "";

    public SimpleColorHistogramLiREDataSource(String PathOfTheContent) {
        // The base constructor receives the path and a description naming the single feature with
        // weight 1.0.
        super(PathOfTheContent, "SimpleColorHistogram 1.0");
        pathOfTheContent = PathOfTheContent;

        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The test is case-sensitive, so only lower-case .jpg names are picked up.
                return name.endsWith(".jpg");
            }
        };

        // Only the presence of the folder decides, so an index already written for this content
        // path is reused. This works because the builder below stores every feature, the histogram
        // included.
        File file = new File(pathOfTheContent + "index/");
        if (!file.exists()) {

            System.out.println("Index will be written on \"" + pathOfTheContent + "index/\n");



            IndexWriter iw = null;
            try {
                //gives the list of the images in the database
                String[] CBIRsFiles = new File(pathOfTheContent).list(filter);
                DocumentBuilder builder = DocumentBuilderFactory.getFullDocumentBuilder();
                // CREATE mode overwrites whatever index data the folder already holds.
                iw = new IndexWriter(FSDirectory.open(new File(pathOfTheContent + "/index/")), new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46)).setOpenMode(IndexWriterConfig.OpenMode.CREATE));
                for (String identifier : CBIRsFiles) {
                    // Plain concatenation means the content path must end with a separator.
                    String filePath = pathOfTheContent + identifier;
                    FileInputStream stream = new FileInputStream(filePath);
                    Document doc = builder.createDocument(stream, identifier);
                    stream.close();
                    iw.addDocument(doc);
                }
                iw.forceMerge(1);
                iw.close();
                // Setting the writer to null marks a finished build, so the finally block cleans
                // up only after an exception.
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
            reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent + "/index/")));
            // This searcher compares only the color histogram out of the stored features and
            // returns at most numberOfHits hits.
            ImageSearcher searcher = ImageSearcherFactory.createColorHistogramImageSearcher(numberOfHits);

            imageStream = new FileInputStream(inputPicture);

            BufferedImage bimg = ImageIO.read(imageStream);

            ImageSearchHits hits = searcher.search(bimg, reader);

            ret = new LinkedList<_ResultTuple>();
            for (int i = 0; i < hits.length(); i++) {
                // The stored file name is turned back into a full path, and the score is flipped:
                // a score of 0.25 becomes 0.75.
                ret.add(new _ResultTuple(pathOfTheContent + hits.doc(i).get("descriptorImageIdentifier"), 1.0 - hits.score(i)));
            }

            return ret;

        } catch (CorruptIndexException ex) {
            // Failures are logged under the WeightedLiREDataSource logger name, and control falls
            // through to the null return at the end.
            Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);

        } catch (IOException ex) {
            Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);

        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (imageStream != null)
                    imageStream.close();
            } catch (IOException ex) {
                // A close failure is only logged and does not replace a result already returned
                // from the try block.
                Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;

    }
}
