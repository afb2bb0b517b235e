/*
 * Creates a LIRE feature index for the .jpg images of one folder when none exists yet, and
 * searches it by Gabor texture similarity. Construction either builds the "index/" subfolder or
 * leaves an existing one untouched. Each searchFor call opens that index, runs the query picture
 * through the Gabor searcher, and maps hits back to full file paths. It returns null when reading
 * fails.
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
 * Lucene and searches them using Gabor texture features. The Index is saved in
 * "pathToImages"+"index/".
 */
public class GaborLiREDataSource extends _DataSource {

	/**
	 * Shadowed by the constructor parameter, hence the this. prefixes there; the value must end
	 * with a path separator for the string joins to land inside the folder.
	 */
	private String pathOfTheContent = "";

	public GaborLiREDataSource(String pathOfTheContent) {
		super(pathOfTheContent, "Gabor 1.0");
		this.pathOfTheContent = pathOfTheContent;

		// only JPEG files are indexed
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Case-sensitive: "p.JPG" is not indexed.
				return name.endsWith(".jpg");
			}
		};

		// first check if an index exist in the folder containing images
		File file = new File(this.pathOfTheContent + "index/");
		// An existing folder, complete or not, is reused as is.
		if (!file.exists()) {
			System.out.println("Index will be written on \"" + this.pathOfTheContent + "index/\n");
			IndexWriter writer = null;
			try {
				String[] CBIRsFiles = (new File(this.pathOfTheContent)).list(filter);

				DocumentBuilder lireDocBuilder = DocumentBuilderFactory.getFullDocumentBuilder();

				// File collapses the extra slash, so this matches the folder checked above. The
				// CREATE mode builds the index from scratch.
				writer = new IndexWriter(
						FSDirectory.open(new File(this.pathOfTheContent + "/index/")),
						new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46))
						.setOpenMode(IndexWriterConfig.OpenMode.CREATE));

				for (String identifier : CBIRsFiles) {
					String pictureFile = this.pathOfTheContent + identifier;
					FileInputStream fis = new FileInputStream(pictureFile);
					// The bare file name becomes the stored identifier, later joined back onto the
					// folder path in searchFor.
					Document lireDoc = lireDocBuilder.createDocument(fis, identifier);
					fis.close();
					writer.addDocument(lireDoc);
				}
				// A single merged segment is written first; nulling the writer afterwards keeps
				// the finally block from discarding the finished index.
				writer.forceMerge(1);
				writer.close();
				writer = null;
			} catch (CorruptIndexException e) {
				// The order of catches is required, since both narrower types extend IOException.
				// Failures are printed and swallowed.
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
		} else {
			// Reusing an existing index prints only a line break.
			System.out.print("\n");
		}
	}

	@Override
	public LinkedList<_ResultTuple> searchFor(String inputPicture, int numberOfHits) {
		FileInputStream fis = null;
		IndexReader reader = null;

		try {
			// The index is opened anew on each call and released in finally.
			reader = IndexReader.open(FSDirectory.open(new File(pathOfTheContent + "/index/")));
			// numberOfHits is the maximum number of results.
			ImageSearcher searcher = ImageSearcherFactory.createGaborImageSearcher(numberOfHits);

			fis = new FileInputStream(inputPicture);
			BufferedImage bimg = ImageIO.read(fis);

			ImageSearchHits hits = searcher.search(bimg, reader);

			LinkedList<_ResultTuple> ret = new LinkedList<_ResultTuple>();

			for (int i = 0; i < hits.length(); i++) {
				// Stored scores are complemented, so a hit scored 0.4 is reported as 0.6.
				ret.add(new _ResultTuple(pathOfTheContent + hits.doc(i).get("descriptorImageIdentifier"), 1.0 - hits.score(i)));
			}
			return ret;
		} catch (CorruptIndexException ex) {
			// On error the result is null, not an empty list.
			Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(WeightedLiREDataSource.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				// Closing errors are logged and do not affect a list already being returned.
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
