/*
 * Singleton writer for the image index. It turns a MovieFileEntity's cover or thumbnail into a
 * LIRE document that carries all twelve global features plus its id, path, media type, image type
 * and 200x200 image bytes, and adds it to the index. Each entity gives up to two documents, told
 * apart by the suffix getId appends. Deleting removes the document by that id and then merges the
 * index down to one segment; updateIndex is a delete followed by an add.
 */
package com.brametix.indexer.lire;

import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.IndexerType;
import com.brametix.indexer.general.GeneralIndexWriter;
import com.brametix.model.type.ImageViewType;
import com.brametix.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import net.semanticmetadata.lire.builders.GlobalDocumentBuilder;
import net.semanticmetadata.lire.imageanalysis.features.GlobalFeature;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;

public class LireIndexWriter extends GeneralIndexWriter {
	private static final Logger logger = Logger.getLogger(LireIndexWriter.class.getName());

	private GlobalDocumentBuilder builder;

	LinkedList<Class<? extends GlobalFeature>> useExtractorList = new LinkedList<Class<? extends GlobalFeature>>();

	private LireIndexWriter() throws IOException {
		super(IndexerType.Lire);
		createLireBuilder();
	}

	/**
	 * Synchronized so concurrent first calls build only one writer. The pooled instance is
	 * returned whether or not it has been closed.
	 */
	public synchronized static LireIndexWriter getInstance() throws IOException {
		LireIndexWriter indexWrapper = (LireIndexWriter) instancePool.get(IndexerType.Lire);
		if (indexWrapper != null) {
			return indexWrapper;
		}

		indexWrapper = new LireIndexWriter();
		instancePool.put(IndexerType.Lire, indexWrapper);

		return indexWrapper;
	}

	private void createLireBuilder( ) {

		builder = new GlobalDocumentBuilder(false);
		useExtractorList.add(AMLireExtractor.CEDD.getExtractor());
		useExtractorList.add(AMLireExtractor.FCTH.getExtractor());		
		useExtractorList.add(AMLireExtractor.PHOG.getExtractor());
		useExtractorList.add(AMLireExtractor.JCD.getExtractor());
		
		useExtractorList.add(AMLireExtractor.AutoColorCorrelogram.getExtractor());
		useExtractorList.add(AMLireExtractor.ColorLayout.getExtractor());
		useExtractorList.add(AMLireExtractor.EdgeHistogram.getExtractor());		
		
		useExtractorList.add(AMLireExtractor.BinaryPatternsPyramid.getExtractor());
		useExtractorList.add(AMLireExtractor.FuzzyOpponentHistogram.getExtractor());
		useExtractorList.add(AMLireExtractor.JpegCoefficientHistogram.getExtractor());
		useExtractorList.add(AMLireExtractor.LocalBinaryPatterns.getExtractor());
		useExtractorList.add(AMLireExtractor.ScalableColor.getExtractor());		
	
		// Extractors must be registered before createDocument, since each one adds its feature
		// field to the documents built afterwards.
		for ( Class<? extends GlobalFeature> extractor : useExtractorList) {
		     builder.addExtractor(extractor);
		}
	}

	public void addIndex( MovieFileEntity entity, boolean isCover ) {

		try {
			
			String id = getId(entity, isCover);
			
			byte[] imgData = null;
			String imageType = "";
			if ( isCover ) {
				imageType = ImageViewType.Cover.name();
				imgData = entity.getCover();
			} else {
				imageType = ImageViewType.Thumbnail.name();
				imgData = entity.getThumb();
			}
			
			// An entity with no image of the requested kind is skipped silently and adds no
			// document.
			if( imgData == null ) {
				return;
			}
			
			// The same 200x200 reduction the searcher applies, so query and index features come
			// from images of one size. The stored bytes are the reduced image.
			imgData = ImageUtil.convertThumb(imgData, 200, 200);
						
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(imgData));
			
			Document document = builder.createDocument(img, id);
			//add id field for doc delete
			document.add( new StringField(LireIndexField.DOC_ID, id, Field.Store.YES) );
			document.add(new StringField(LireIndexField.FILEPATH, entity.getFilePath(), Field.Store.YES));
		    document.add(new StringField(LireIndexField.MEDIA_TYPE, entity.getMediaType(), Field.Store.YES));
		    document.add(new StringField(LireIndexField.IMAGE_TYPE, imageType, Field.Store.YES));
		    // StoredField keeps the bytes retrievable without indexing them; LireIndexSearcher
		    // reads them with getBinaryValue.
		    document.add(new StoredField(LireIndexField.IMAGE_DATA, imgData));
		    
			// Locked on this, like close and reopen, so the writer cannot be closed between the
			// add and its commit.
			synchronized (this) {
				indexWriter.addDocument(document);
				indexWriter.commit();
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (VirtualMachineError vme) {
			vme.printStackTrace();
		}
		
	}

	/**
	 * addIndex reports failures only by printing. If it fails here, the old document is already
	 * gone and nothing replaces it.
	 */
	public void updateIndex( MovieFileEntity entity, boolean isCover) throws IOException {
		deleteIndex(  entity,  isCover );
		addIndex( entity, isCover);
	}

	
	public void deleteIndex(MovieFileEntity entity, boolean isCover) throws IOException {
		deleteIndex( getId(entity,isCover) );
		// LIRE's GenericFastImageSearcher reads documents 0 .. numDocs() and skips deleted ones, so
		// while deleted documents stay it never sees the last live ones: merge them away.
		if ( indexWriter.hasDeletions() ) {
			// Merging to one segment rewrites every remaining document, so each delete that leaves
			// deletions costs time in proportion to the index size.
			indexWriter.forceMerge(1);
			indexWriter.commit();
		}
	}

	/**
	 * Example: file path "/m/a.mp4" gives "/m/a.mp4:cover" or "/m/a.mp4:thumb", so a file's cover
	 * and thumbnail are separate documents that are deleted independently.
	 */
	private String getId(MovieFileEntity entity, boolean isCover ) {
		if ( isCover ) {
			return entity.getFilePath() + ":cover";
		} else {
			return entity.getFilePath() + ":thumb";
		}
	}
}
