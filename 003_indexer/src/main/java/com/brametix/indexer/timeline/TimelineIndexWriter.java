/*
 * Writes timeline documents to the Timeline index through one writer per IndexerType, kept in
 * instancePool. getInstance returns the pooled writer and creates and stores it on first use.
 * addIndex builds a document keyed by docId that holds one numbered group of stored fields for
 * each thumbnail that has an image, then adds and commits it.
 */
package com.brametix.indexer.timeline;

import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.IndexerType;
import com.brametix.indexer.general.GeneralIndexWriter;
import com.brametix.util.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;

public class TimelineIndexWriter extends GeneralIndexWriter {

	/** 로거 */
	private static final Logger logger = Logger.getLogger(TimelineIndexWriter.class.getName());
			
	private TimelineIndexWriter() throws IOException {
		super(IndexerType.Timeline);
	}
	
	/**
	 * The method is synchronized on the class, so two first callers cannot each build a writer and
	 * overwrite each other's pool entry.
	 */
	public static synchronized TimelineIndexWriter getInstance() throws IOException {
		TimelineIndexWriter indexWrapper = (TimelineIndexWriter) instancePool.get(IndexerType.Timeline);
		if( indexWrapper != null ) {
			return indexWrapper;
		}
		indexWrapper = new TimelineIndexWriter();
		instancePool.put(IndexerType.Timeline, indexWrapper);
		return indexWrapper;
	}
	
	/**
     * create new index
     * @param mediaType
     * @param docId
     * @param filePath
     * @param thumbList
     */
    public void addIndex(String mediaType, String docId, String filePath, List<TimelineEntity> thumbList) {
        try {
        	// Without a docId the document could not be looked up or deleted by id, so nothing is
        	// written and only a debug line is logged.
        	if( Utils.isEmpty(docId) ) {
        		logger.debug("can not add timeline index : docid(uuid) is empty!");
        		return;
        	}
            Document document = new Document();
            document.add(new StringField(TimelineIndexField.DOC_ID, docId, Field.Store.YES));
            document.add(new StringField(TimelineIndexField.FILE_PATH, filePath, Field.Store.YES));
            document.add(new StringField(TimelineIndexField.MEDIA_TYPE, mediaType, Field.Store.YES));
            
            // Suffixes follow list positions rather than a running count. For a three-element list
            // whose element 1 has no image, groups 0 and 2 are stored and suffix 1 is absent,
            // which the searcher's read loop steps over.
            for(int i=0; i<thumbList.size(); i++) {
            	TimelineEntity entity = thumbList.get(i);
            	if( entity.getThumbImage() != null ) {
            		document.add(new StoredField(TimelineIndexField.IMAGE_DATA+i, entity.getThumbImage()));
                	document.add(new StoredField(TimelineIndexField.TIMELINE+i, entity.getThumbTimeStr()));
                	document.add(new StoredField(TimelineIndexField.FRAME+i, entity.getThumbFrame()));
                	document.add(new StoredField(TimelineIndexField.FPS+i, entity.getFps()));
            	}
            }

            // addDocument and commit run under this instance's lock, so each document is committed
            // as soon as it is added.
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
    
}
