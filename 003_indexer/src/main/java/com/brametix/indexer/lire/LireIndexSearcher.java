/*
 * Finds indexed images similar to a query image by comparing LIRE JpegCoefficientHistogram
 * features. Each hit becomes an IndexEntity with the stored id, media type, path, image type,
 * image bytes and score. Instances come from create(), which runs the inherited constructor to
 * open indexReader and then builds the LIRE searcher on that reader. Query images are reduced to
 * 200x200 thumbnails before extraction, the size LireIndexWriter indexes.
 */
package com.brametix.indexer.lire;

import com.brametix.entity.IndexEntity;
import com.brametix.indexer.IndexerType;
import com.brametix.indexer.general.GeneralIndexSearcher;
import com.brametix.model.type.MediaType;
import com.brametix.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.semanticmetadata.lire.builders.DocumentBuilder;
import net.semanticmetadata.lire.searchers.GenericFastImageSearcher;
import net.semanticmetadata.lire.searchers.ImageSearchHits;
import net.semanticmetadata.lire.searchers.ImageSearcher;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.util.BytesRef;

public class LireIndexSearcher extends GeneralIndexSearcher {

	private static final Logger logger = Logger.getLogger(LireIndexSearcher.class.getName());

	public static int IMAGE_MAX_HITS = 50;

	private ImageSearcher imageSearcher;

	private LireIndexSearcher() throws IOException {
		super(IndexerType.Lire);
	}

	/**
	 * The constructor is private, so this factory is how instances are made. createSearcher needs
	 * indexReader, which is set only after the superclass constructor has run.
	 */
	public static LireIndexSearcher create() throws IOException {

		LireIndexSearcher lireSearcher = new LireIndexSearcher();
		lireSearcher.createSearcher();

		return lireSearcher;

	}

	/**
	 * indexReader is a point-in-time view, so documents committed after construction are not found
	 * by this instance.
	 */
	private void createSearcher() throws IOException {
		// Returns at most 100 nearest images per query. The caching mode skips documents without the
		// feature, such as the one that records the last indexed date.
		imageSearcher = new GenericFastImageSearcher(100, AMLireExtractor.JpegCoefficientHistogram.getExtractor(), true, indexReader);
	}

	public List<IndexEntity> search(MediaType mediaType, byte[] imgData) throws IOException {

		// 200x200 크기로 변경
		imgData = ImageUtil.convertThumb(imgData, 200, 200);
		// ImageIO.read returns null when no registered reader can decode the bytes.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(imgData));
		return search(mediaType, img);

	}

	public List<IndexEntity> search(MediaType mediaType, BufferedImage img) {

		List<IndexEntity> list = new ArrayList<IndexEntity>();

		try {
			// LIRE scores are distances, so a lower hit score means a closer image.
			ImageSearchHits hits = imageSearcher.search(img, indexReader);

			for (int i = 0; i < hits.length(); i++) {
				IndexEntity entity = new IndexEntity();
				Document doc = indexReader.document(hits.documentID(i));
				// The identifier LIRE stored from the id passed to createDocument, such as
				// "/m/a.mp4:cover".
				String docId = doc.get(DocumentBuilder.FIELD_NAME_IDENTIFIER);
				String docMediaType = doc.get(LireIndexField.MEDIA_TYPE);
				String filePath = doc.get(LireIndexField.FILEPATH);
				String imageType = doc.get(LireIndexField.IMAGE_TYPE);
				BytesRef byteRef = doc.getBinaryValue(LireIndexField.IMAGE_DATA);

				entity.setDocId(docId);
				entity.setMediaType(docMediaType);
				entity.setFilePath(filePath);
				// A document without stored image bytes leaves imageData unset.
				if ( byteRef != null ) {
					entity.setImageData(byteRef.bytes);
				}
				entity.setImageType(imageType);
				double hitScore = hits.score(i);
				entity.setHitScore(hitScore);
				list.add(entity);
				// The check runs after the add, so the loop stops at 21 entities even when LIRE
				// returned up to 100.
				if (list.size() > 20)
					break;
			}

		} catch (Exception e) {
			// Any failure is printed, and the entities gathered so far are returned.
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Searches with the features already in searchDoc and prints each hit. getValues(...)[0]
	 * throws if a hit lacks the field, and the catch below reports it.
	 */
	public void search(Document searchDoc) {
		try {
			ImageSearchHits hits = imageSearcher.search(searchDoc, indexReader);

			for (int i = 0; i < hits.length(); i++) {
				Document doc = indexReader.document(hits.documentID(i));

				String docId = doc.getValues(DocumentBuilder.FIELD_NAME_IDENTIFIER)[0];
				String docMediaType = doc.getValues(LireIndexField.MEDIA_TYPE)[0];
				System.out.println(hits.score(i) + ": \t" + docId + "," + docMediaType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) throws IOException {
		BufferedImage img = null;
		String imgFile = "E:\\Lire\\sample-image.jpg";
		File f = new File(imgFile);
		// If the file is missing or unreadable, img stays null.
		if (f.exists()) {
			try {
				img = ImageIO.read(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		LireIndexSearcher searcher = LireIndexSearcher.create();
		List<IndexEntity> list = searcher.search(MediaType.valueOf("Adult"), img);
		for (IndexEntity entity : list) {
			System.out.println(entity.getImageData());
		}

	}

}
