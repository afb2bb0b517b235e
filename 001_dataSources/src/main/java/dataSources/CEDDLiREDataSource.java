/*
 * Indexes the .jpg files of an image folder with LIRE the first time the folder is seen, then
 * ranks them against a query picture using the CEDD searcher. The constructor skips the build
 * entirely when an "index/" subfolder already exists. searchFor depends on that folder and on the
 * file names stored in it; it opens the index afresh for each query. It returns path and score
 * pairs, or null after an error.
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
 * Lucene and searches them using the CEDD (Color and Edge Directivity
 * Descriptor) feature.
 * The Index is saved in "pathToImages"+"index/".
 */
public class CEDDLiREDataSource extends _DataSource {
    
    /**
     * Used both as the folder to list and as a plain string prefix, so it needs a trailing
     * separator. For example, "/img/" + "index/" names "/img/index/".
     */
    private String pathOfTheContent ="";

    public CEDDLiREDataSource(String PathOfTheContent) {
        super (PathOfTheContent, "CEDD 1.0");
        pathOfTheContent = PathOfTheContent;

        // only JPEG files are indexed
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
                // Matching is by exact lowercase suffix, so "x.JPG" is not indexed.
                return name.endsWith(".jpg");
            }
        };


        // first check if an index exist in the folder containing images
        File file = new File(pathOfTheContent+"index/");
        // A leftover or empty index folder also skips the build.
        if (!file.exists()) {
            System.out.println("Index will be written on \"" + pathOfTheContent+"index/\n");
            IndexWriter writer = null;
            try {
                String[] CBIRsFiles = (new File(pathOfTheContent)).list(filter);

                // One builder serves the whole loop; each document it creates carries the image's
                // features and its identifier.
                DocumentBuilder lireDocBuilder = DocumentBuilderFactory.getFullDocumentBuilder();

                // "/index/" after a trailing separator resolves to the same folder as "index/"
                // above. CREATE mode starts a fresh index.
                writer = new IndexWriter(
                        FSDirectory.open(new File(pathOfTheContent+"/index/")),
                        new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46))
                        .setOpenMode(IndexWriterConfig.OpenMode.CREATE));

                for (String identifier : CBIRsFiles) {

                    String pictureFile = pathOfTheContent+identifier;
                    FileInputStream fis = new FileInputStream(pictureFile);
                    // The identifier passed here is the file name, later read back from the
                    // "descriptorImageIdentifier" field.
                    Document lireDoc = lireDocBuilder.createDocument(fis, identifier);
                    fis.close();
                    writer.addDocument(lireDoc);
                }
                // Merging down to one segment happens only after every image is added. The writer
                // is then set to null, so the finally block spares a completed index.
                writer.forceMerge(1);
                writer.close();
                writer = null;

            } catch (CorruptIndexException e) {
                // These catches must precede the IOException catch because they extend it. Errors
                // are only printed, so the object is still created even without a usable index.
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
            // The reader is reopened on every search, so an index rebuilt on disk is picked up by
            // the next call.
            reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent+"/index/")));
            // The searcher returns at most numberOfHits results.
            ImageSearcher searcher = ImageSearcherFactory.createCEDDImageSearcher(numberOfHits);

            fis = new FileInputStream(inputPicture);
            // For an unsupported format, ImageIO.read returns null instead of throwing.
            BufferedImage bimg = ImageIO.read(fis);

            ImageSearchHits hits = searcher.search(bimg, reader);

            LinkedList<_ResultTuple> ret = new LinkedList<_ResultTuple>();

            for (int i = 0; i < hits.length(); i++) {

                // Each tuple holds folder plus stored name and one minus the hit score. For
                // example, a score of 0.9 is stored as 0.1 (approximately, in double arithmetic).
                ret.add(new _ResultTuple(pathOfTheContent+hits.doc(i).get("descriptorImageIdentifier"), 1.0-hits.score(i)));
            }
            return ret;
        } catch (CorruptIndexException ex) {
                // Errors are logged and the method ends in return null, which callers must
                // distinguish from an empty result.
                Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
                Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                        // The reader and the query stream are closed whether or not the search
                        // succeeded; a close failure is logged only.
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
