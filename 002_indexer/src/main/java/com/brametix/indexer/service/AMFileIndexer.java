package com.brametix.indexer.service;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.impl.AMIndexer;
import com.brametix.indexer.service.impl.EntityMapper;
import com.brametix.indexer.service.repair.AMFileIndexRepair;
import com.brametix.util.Utils;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SearcherManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AMFileIndexer extends AMIndexer {

	private final static Logger logger = LoggerFactory.getLogger(AMFileIndexer.class);
	
	public final static IndexerType INDEXER_TYPE = IndexerType.AMFile;
	
	protected AMFileIndexer() {
		super(true);
	}
	
	@Override
	public IndexerType getIndexerType() {
		return INDEXER_TYPE;
	}
	
	@Override
	public String getDocIDFieldName() {
		return "docId";
	}
	
	@Override
	public Document toDoc(AMEntity entity) {
		if (entity instanceof MovieFileEntity) {
			Document doc = EntityMapper.toDoc((MovieFileEntity)entity);
			return doc;
		}
		// Entities other than MovieFileEntity give a null document.
		return null;
	}
	
	@Deprecated
	public MovieFileEntity searchIndexedEntity(String docId, MovieFileEntity mFile) {
		try {
			List<Document> list = searchTerm("docId", docId);
			if(Utils.isNotEmpty(list) == false) {
				return null;
			} else if(list.size() == 1) {
				Document doc = list.get(0);
				// The passed mFile is handed to the mapper together with the document, unlike the
				// one-argument docId form below.
				MovieFileEntity entity = EntityMapper.toMovieFileEntity(mFile, doc);
				return entity;
			} else if(list.size() > 1) {
				// 다건 조회된 데이터는 전부 삭제함  
				deleteIndex(docId);
				logger.error("Index 1 more searched. so all deleted : " + mFile.getFilePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public MovieFileEntity searchIndexedEntity(String docId) {
		try {
			List<Document> list = searchTerm("docId", docId);
			if(Utils.isNotEmpty(list) == false) {
				return null;
			} else if(list.size() == 1) {
				Document doc = list.get(0);
				// No existing entity is supplied here, so the mapper builds the result from the
				// document alone.
				MovieFileEntity entity = EntityMapper.toMovieFileEntity(doc);
				return entity;
			} else if(list.size() > 1) {
				// 다건 조회된 데이터는 전부 삭제함  
				deleteIndex(docId);
				// After the duplicates are removed the caller gets null, the same as for no match.
				logger.error("Index 1 more searched. so all deleted : " + docId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public long updateIndex(MovieFileEntity entity) {
		try {
			Document doc = EntityMapper.toDoc(entity);
			return updateIndex(doc);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 means mapping or writing failed; otherwise the result of the Document overload is
		// returned.
		return -1L;
	}
	
	/**
	 * mFile는 값을 보완해줄용도로만 사용함
	 * @param mFile
	 * @return
	 */
	public MovieFileEntity searchIndexedEntity(MovieFileEntity mFile) {
		try {
			// The lookup key is built by mFile itself, so mFile must carry whatever getDocId
			// needs.
			String docId = mFile.getDocId();
			List<Document> list = searchTerm("docId", docId);
			if(Utils.isNotEmpty(list) == false) {
				return null;
			} else if(list.size() == 1) {
				Document doc = list.get(0);
				MovieFileEntity entity = EntityMapper.toMovieFileEntity(mFile, doc);
				return entity;
			} else if(list.size() > 1) {
				// 다건 조회된 데이터는 전부 삭제함  
				deleteIndex(mFile.getDocId());
				logger.error("Index 1 more searched. so all deleted : " + mFile.getFilePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void repair() {
		AMFileIndexRepair.repair();
	}

	public static void main(String[] args) {
		try {
			AMFileIndexer indexer = AMIndexerManager.getAMFileIndexer();
			
			// Acquires and releases a searcher, then closes its reader and prints the reference
			// count left on it.
			SearcherManager sm = indexer.getSearcherManager();
			IndexSearcher searcher = sm.acquire();
			sm.release(searcher);
			searcher.getIndexReader().close();
			
			System.out.println(searcher.getIndexReader().getRefCount());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
