/*
 * Builds a Lucene index of a folder's .jpg images with LIRE features on first construction, and
 * answers similarity queries against it with the auto color correlogram searcher. The constructor
 * writes the index only when the "index/" subfolder is missing; otherwise it reuses whatever is
 * there. searchFor reopens that index on every call, so construction must have produced it first.
 * Each result pairs a full image path, rebuilt from the stored file name, with a converted score.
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

/**
 * Data source that indexes the .jpg images of a folder with LIRE and Apache
 * Lucene and searches them using the auto color correlogram feature.
 * The Index is saved in "pathToImages"+"index/".
 */
public class AutoColorCorrelogramLiREDataSource extends _DataSource {
    
    /**
     * Prefix for the index folder, every image file and every returned path, so it must end with a
     * separator: "/pics/" + "a.jpg" gives "/pics/a.jpg".
     */
    private String pathOfTheContent ="";

    public AutoColorCorrelogramLiREDataSource(String PathOfTheContent) {
        super (PathOfTheContent, "AutoColorCorrelogram 1.0");
        pathOfTheContent = PathOfTheContent;

        // only JPEG files are indexed
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
                // The suffix test is case-sensitive, so "a.JPG" and "a.jpeg" are left out of the
                // index.
                return name.endsWith(".jpg");
            }
        };

        // first check if an index exist in the folder containing images
        File file = new File(pathOfTheContent+"index/");
        // Any existing folder counts as a finished index; its contents are not checked.
        if (!file.exists()) {
            System.out.println("Index will be written on \"" + pathOfTheContent+"index/\n");
            IndexWriter writer = null;
            try {
                String[] CBIRsFiles = (new File(pathOfTheContent)).list(filter);

                DocumentBuilder lireDocBuilder = DocumentBuilderFactory.getFullDocumentBuilder();

                // File collapses the doubled slash, so this opens the folder checked above. The
                // CREATE mode makes a new index.
                writer = new IndexWriter(
                        FSDirectory.open(new File(pathOfTheContent+"/index/")),
                        new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46))
                        .setOpenMode(IndexWriterConfig.OpenMode.CREATE));

                for (String identifier : CBIRsFiles) {

                    String pictureFile = pathOfTheContent+identifier;
                    FileInputStream fis = new FileInputStream(pictureFile);
                    // Only the bare file name is stored as the identifier; searchFor puts the
                    // folder path back in front of it.
                    Document lireDoc = lireDocBuilder.createDocument(fis, identifier);
                    fis.close();
                    writer.addDocument(lireDoc);
                }
                // The index is merged into a single segment before closing. Setting the writer to
                // null afterwards tells the finally block that the build completed and must be
                // kept.
                writer.forceMerge(1);
                writer.close();
                writer = null;

            } catch (CorruptIndexException e) {
                // The two narrower exceptions are subclasses of IOException, so they must come
                // first. All three only print, so the constructor still returns normally after a
                // failed build.
                System.err.println("The Index appears to be corrupt: " + e);
            }catch (LockObtainFailedException e) {
            System.err.println("No lock obtained: " + e);
            }   catch (IOException e) {
                System.err.println("IO-Exception: " + e);
                } finally {
                    // A build that did not finish leaves no index folder behind, so it is built again.
                    if (writer != null)
                        discardIndex(writer, file);
                }
        }
    }

    @Override
    public LinkedList<_ResultTuple> searchFor(String inputPicture, int numberOfHits) {
        FileInputStream fis = null;
        IndexReader reader = null;

        try {
            // A new reader is opened per call and closed in finally, so nothing stays open between
            // searches.
            reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent+"/index/")));
            // numberOfHits caps how many hits the searcher returns.
            ImageSearcher searcher = ImageSearcherFactory.createAutoColorCorrelogramImageSearcher(numberOfHits);

            fis = new FileInputStream(inputPicture);
            // ImageIO.read yields null when no installed reader handles the file's format.
            BufferedImage bimg = ImageIO.read(fis);

            ImageSearchHits hits = searcher.search(bimg, reader);

            LinkedList<_ResultTuple> ret = new LinkedList<_ResultTuple>();

            for (int i = 0; i < hits.length(); i++) {

                // The score is reported as its complement: a hit scored 0.25 becomes 0.75 in the
                // tuple. Hits keep the order the searcher returned.
                ret.add(new _ResultTuple(pathOfTheContent+hits.doc(i).get("descriptorImageIdentifier"), 1.0-hits.score(i)));
            }
            return ret;
        } catch (CorruptIndexException ex) {
                // On any failure the method falls through to return null rather than an empty
                // list, so callers must test for null.
                Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
                Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                        // This cleanup runs before the list reaches the caller. An error while
                        // closing is only logged and does not replace the returned list.
                        if (reader != null)
                            reader.close();
                        if (fis != null) {
                            fis.close();
                        }
                } catch (IOException ex) {
                        Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
        return null;
    }

}
