/*
 * Reads the Timeline index through the searcher manager inherited from GeneralIndexSearcher and
 * repairs it with the pooled TimelineIndexWriter. optimizeTimeline walks the stored documents
 * once. It remembers each docId it has seen, and for each document it deletes duplicates, re-keys
 * ONLY_CRC32 ids, or removes entries whose path no longer exists. When the pass ends, it closes
 * and then reopens the writer. search(docId) turns the single document found for an id into
 * TimelineEntity objects, one for each numbered field group, and passes the id to deleteIndex when
 * more than one document matches.
 */
package com.brametix.indexer.timeline;

import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.IndexerType;
import com.brametix.indexer.general.GeneralIndexSearcher;
import com.brametix.logger.Log;
import com.brametix.model.helper.FileUUIDHelper;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.BytesRef;
import org.eclipse.core.runtime.IProgressMonitor;

public class TimelineIndexSearcher extends GeneralIndexSearcher {
	
	/** 로거 */
	private static final Logger logger = Logger.getLogger(TimelineIndexSearcher.class.getName());

	public TimelineIndexSearcher() throws IOException {
		super(IndexerType.Timeline);
	}

	/**
     * 중복된 인덱스 삭제 (docId, filePath)
     * @param monitor
     * @throws IOException
     */
    public void optimizeTimeline(IProgressMonitor monitor) throws IOException {
    	// The acquired searcher is handed back through release(searcher) in the finally block.
    	IndexSearcher searcher = searcherManager.acquire();
    	Query query = new MatchAllDocsQuery();
    	// At most 1,000,000 hits are fetched, and documents beyond that are not visited in this
    	// pass. total sets both the progress bar length and the [n/total] label.
    	TopDocs hits = searcher.search(query, 1000000);
        int total = hits.scoreDocs.length;
        monitor.beginTask("타임라인 최적화중..", total);
    	
    	TimelineIndexWriter indexWriter = null;
    	try {
    		indexWriter = TimelineIndexWriter.getInstance();
    		// These are the ids already visited. A docId that turns up again marks the later
    		// document as a duplicate, and because contains scans the whole list, the pass grows
    		// quadratically with the document count.
    		List<String> docIdList = new ArrayList<String>();
    		int n = 1;
    		for(ScoreDoc scoreDoc : hits.scoreDocs) {
    			// Cancelling returns at once, but the finally block still releases the searcher
    			// and closes and reopens the writer.
    			if( monitor.isCanceled() ) {
	    			return;
	    		}
    			Document doc = searcher.doc(scoreDoc.doc);
    			// Lucene returns an empty array for a missing field, so a document without
    			// filePath throws here; the outer catch then ends the whole pass.
    			String filePath = doc.getValues(TimelineIndexField.FILE_PATH)[0];
    			String taskName = "[" + n + "/" + total + "]" + filePath;
    			monitor.setTaskName(taskName);
    			String[] docIdArr = doc.getValues(TimelineIndexField.DOC_ID);
    			
    			String docId = "";
    			if( docIdArr != null && docIdArr.length >= 1 ) {
    				docId = docIdArr[0];
    				if( Utils.isEmpty(docId) ) {
    					monitor.setTaskName("타임라인 삭제(ID값 오류 - 값없음)..:" + taskName );
	        			indexWriter.deleteIndex(docId);
	        			System.out.println("타임라인 삭제(ID값 오류 - 값없음)..:" + taskName);
	        		}
					// On the first sighting the id is recorded, and a repair is chosen by the id's
					// shape as classified by FileUUIDHelper.getUUIDType.
					if( !docIdList.contains(docId) ) {
						docIdList.add(docId);
						FileUUIDHelper.UUIDType uuidType =  FileUUIDHelper.getUUIDType(docId);
						// ONLY_CRC32: the entries under the old id are deleted, and then this same
						// document is added again with its id rewritten by getCRC32UUID, so the
						// thumbnails survive under the new key.
						if( uuidType == FileUUIDHelper.UUIDType.ONLY_CRC32 ) {
		        			indexWriter.deleteIndex(docId);
		        			docId = FileUUIDHelper.getCRC32UUID(docId);
		        			doc.removeField(TimelineIndexField.DOC_ID);
		        			doc.add(new StringField(TimelineIndexField.DOC_ID, docId, Field.Store.YES));
		        			indexWriter.addIndex(doc);
		        			monitor.setTaskName("타임라인 ID변경(구 CRC32 -> CRC32 UUID)..:" + taskName );
		        			System.out.println("타임라인 ID변경(구 CRC32 -> CRC32 UUID)..:" + taskName);
		        		} else if( uuidType == FileUUIDHelper.UUIDType.NONE ) {
		        			File file = new File(docId);
		        			if( !file.exists() ) {
		        				indexWriter.deleteIndex(docId);
		        				System.out.println("타임라인 삭제(존재하지 않는 파일)..:" + taskName);
			        		}
		        		} else if( uuidType == FileUUIDHelper.UUIDType.UUID_RAND ) {
		        			if( docId.equals(filePath) ) {
		        				Log.sendInfo(docId + ": 버그가 있는 버전으로, 잘못 구성된 타임라인입니다 - 현재는 기능상 문제는 없으나, 추후 최적화실행시 삭제처리될 타임라인입니다.");
		        			} else {
		        				File file = new File(filePath);
		            			if( !file.exists() ) {
		    						Log.sendInfo(docId + " - 존재하지 않는 파일의 타임라인 삭제 : " + filePath);
		    						System.out.println(docId + " - 존재하지 않는 파일의 타임라인 삭제 : " + filePath);
		            			}
		    				}
		        		}
					} else {
						// A docId already in docIdList means this document repeats an earlier one,
						// so the deletion is keyed by that id and the label switches from the path
						// to the id.
						indexWriter.deleteIndex(docId);
						taskName = "[" + n + "/" + total + "]" + docId;
						monitor.setTaskName("이중으로 존재하는 항목 삭제..:" + taskName );
						System.out.println("이중으로 존재하는 항목 삭제 : " + docId);
					}
    			} else {
    				// With no docId field there is no id to key on, so the deletion uses a Term on
    				// filePath instead.
    				Term oldId = new Term(TimelineIndexField.FILE_PATH, filePath);
    				indexWriter.deleteIndex(oldId);
    				monitor.setTaskName("타임라인 삭제(ID값 오류 - 구버전)..:" + taskName );
        			System.out.println("타임라인 삭제(ID값 오류 - 구버전)..:" + taskName);
    			}
    			n++;
    			monitor.worked(1);
    		}
    	} catch( Exception e ) {
    		e.printStackTrace();
    	} finally {
    		release(searcher);
    		// The same writer instance stays in instancePool, so reopening it keeps it usable for
    		// later getInstance callers.
    		if( indexWriter != null ) {
    			indexWriter.close();
    			indexWriter.reopen();
    		}
    	}
    	
    	
    }
	
	/**
	 * docId로 타임라인 목록 조회 (여러 건이 검색되면 해당 인덱스를 삭제)
	 * @param docId
	 * @return
	 */
	public List<TimelineEntity> search(String docId) {
		List<TimelineEntity> list = new ArrayList<TimelineEntity>();
		try {
			// searchTerm matches the exact docId; with zero hits the empty list is returned
			// unchanged.
			List<Document> docList = searchTerm(TimelineIndexField.DOC_ID, docId);
			if( docList.size() == 1 ) {
				logger.debug("find 1 : " + docId);
				Document doc = docList.get(0);
				int i = 0;
				// Thumbnails are read from index 0 upward. An entry added without an image leaves
				// its index unused, so reading goes on until every imageData field has been read.
				int images = 0;
				for (IndexableField field : doc.getFields())
					if (field.name().startsWith(TimelineIndexField.IMAGE_DATA)) images++;
				while(images > 0) {
					TimelineEntity entity = new TimelineEntity();
					// Example: groups stored at suffixes 0 and 2 (element 1 had no image) give
					// images=2. i=0 reads group 0, i=1 finds null and is skipped, and i=2 reads
					// group 2, which brings images to 0 and ends the loop.
					BytesRef byteRef = doc.getBinaryValue(TimelineIndexField.IMAGE_DATA+i);
					if( byteRef == null ) {
						i++;
						continue;
					}
					images--;
					if( byteRef.bytes != null ) {
						entity.setThumbImage(byteRef.bytes);
						String timelineStr = doc.get(TimelineIndexField.TIMELINE+i);
						entity.setThumbTimeStr(timelineStr);
						String frameStr = doc.get(TimelineIndexField.FRAME+i);
						// Frame and fps are parsed only when they are present and numeric or
						// non-empty, so a group without them still yields an entity with an image
						// and a time string.
						if( PatternUtil.isNum(frameStr) ) 
							entity.setThumbFrame( Long.parseLong( frameStr ) );
						String fpsStr = doc.get(TimelineIndexField.FPS+i);
						if( !Utils.isEmpty(fpsStr) )
							entity.setFps( Float.parseFloat(fpsStr) );
						list.add(entity);
					}
					i++;
				}
			} else if( docList.size() > 1 ) {
				// When several documents share the id, the id is passed to deleteIndex and an
				// empty list is returned.
				logger.error("error - multi find and delete : " + docList.size());
				TimelineIndexWriter writer = TimelineIndexWriter.getInstance();
				writer.deleteIndex(docId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

}
