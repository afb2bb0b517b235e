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
 * Lucene and searches them using the FCTH (Fuzzy Color and Texture Histogram)
 * feature. The Index is saved in "pathToImages"+"index/".
 */
public class FCTHLiREDataSource extends _DataSource {

	/**
	 * Must end with a separator: "/imgs/" plus "a.jpg" gives "/imgs/a.jpg" and "/imgs/index/".
	 */
	private String pathOfTheContent = "";

	public FCTHLiREDataSource(String PathOfTheContent) {
		super(PathOfTheContent, "FCTH 1.0");
		pathOfTheContent = PathOfTheContent;

		// only JPEG files are indexed
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The check is case-sensitive, so ".JPG" files are left out.
				return name.endsWith(".jpg");
			}
		};

		// first check if an index exist in the folder containing images
		File file = new File(pathOfTheContent + "index/");
		// An existing index folder is reused without checking its content, so images added later
		// are not indexed until the folder is removed.
		if (!file.exists()) {
			System.out.println("Index will be written on \"" + pathOfTheContent + "index/\n");
			// The catch order matters: both specific exceptions extend IOException. Errors are
			// only printed and the object is still created.
			IndexWriter writer = null;
			try {
				String[] CBIRsFiles = (new File(pathOfTheContent)).list(filter);

				DocumentBuilder lireDocBuilder = DocumentBuilderFactory.getFullDocumentBuilder();

				// The doubled slash collapses in File, so this is the folder tested above. The
				// CREATE mode makes a new index.
				writer = new IndexWriter(
						FSDirectory.open(new File(pathOfTheContent + "/index/")),
						new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46))
						.setOpenMode(IndexWriterConfig.OpenMode.CREATE));

				for (String identifier : CBIRsFiles) {
					String pictureFile = pathOfTheContent + identifier;
					FileInputStream fis = new FileInputStream(pictureFile);
					Document lireDoc = lireDocBuilder.createDocument(fis, identifier);
					fis.close();
					writer.addDocument(lireDoc);
				}
				writer.forceMerge(1);
				writer.close();
				writer = null;
			} catch (CorruptIndexException e) {
				System.err.println("The Index appears to be corrupt: " + e);
			} catch (LockObtainFailedException e) {
				System.err.println("No lock obtained: " + e);
			} catch (IOException e) {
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
			reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent + "/index/")));
			ImageSearcher searcher = ImageSearcherFactory.createFCTHImageSearcher(numberOfHits);

			fis = new FileInputStream(inputPicture);
			BufferedImage bimg = ImageIO.read(fis);

			ImageSearchHits hits = searcher.search(bimg, reader);

			LinkedList<_ResultTuple> ret = new LinkedList<_ResultTuple>();

			for (int i = 0; i < hits.length(); i++) {

				// The file name stored as identifier is joined to the folder. The score is
				// inverted: 0.9 becomes 0.1.
				ret.add(new _ResultTuple(pathOfTheContent + hits.doc(i).get("descriptorImageIdentifier"), 1.0 - hits.score(i)));
			}
			return ret;
		} catch (CorruptIndexException ex) {
			Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		// Only reached after a logged exception, so callers must handle null.
		return null;
	}
}
