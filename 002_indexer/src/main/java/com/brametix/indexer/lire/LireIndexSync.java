/*
 * Reconciles the Lire image index with the movie database. The constructor loads every movie's
 * UUID into a map; getVerifiedIndexedMediaIdList scans the index, deletes entries whose mediaId is
 * empty or absent from that map, and returns the rest keyed by mediaId. getNeedIndexList subtracts
 * those from the database map to find movies still needing an index entry. The database map is
 * read once at construction, so an existing instance does not see later database changes.
 */
package com.brametix.indexer.lire;

import com.brametix.dbs.AMDB;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.LireIndexer;
import com.brametix.indexer.service.impl.AMIndexer;
import com.brametix.util.Utils;
import com.brametix.util.time.BenchmarkTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.semanticmetadata.lire.builders.DocumentBuilder;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LireIndexSync {
	private final static Logger logger = LoggerFactory.getLogger(LireIndexSync.class);
	
	/**
	 * Keyed by file UUID; when the database has duplicate UUIDs the first row wins.
	 */
	Map<String, VideoInfoEntity> dbMediaIdMap = new HashMap<>();
	
	public LireIndexSync() {
		List<VideoInfoEntity> dbList = AMDB.getMovieFileDB().getAllMovieUUIDBasicInfo();
		for (VideoInfoEntity entity : dbList) {
			String mediaId = entity.getFileUUID();
			if(dbMediaIdMap.containsKey(mediaId) == false) {
				dbMediaIdMap.put(mediaId, entity);
			}
		}

	}
	
	public Map<String, String> getVerifiedIndexedMediaIdList() throws Exception {
		Map<String, String> indexedMap = new HashMap<>();

		LireIndexer indexer = AMIndexerManager.getLireIndexer();

		IndexSearcher indexSearcher = indexer.acquireSearcher();
		try {
			Query query = new MatchAllDocsQuery();
			// Only up to MAX_SEARCH_HITS documents are read, so documents past that count are
			// neither checked nor reported as indexed.
			TopDocs hits = indexSearcher.search(query, AMIndexer.MAX_SEARCH_HITS);
			int total = hits.scoreDocs.length;
			System.out.println("getIndexedMediaIdList - Total lire index no : " + total);

			for (ScoreDoc scoreDoc : hits.scoreDocs) {
				Document doc = indexSearcher.doc(scoreDoc.doc);
				String docId = doc.get(DocumentBuilder.FIELD_NAME_IDENTIFIER);
				String mediaId = doc.get("mediaId");
				if (Utils.isEmpty(mediaId)) {
					// Deletions made during the scan are committed once, by the commit in the
					// finally block.
					indexer.deleteIndex(docId, false);
					logger.debug("media id is empty : " + docId);
				} else if(dbMediaIdMap.containsKey(mediaId) == false) {
					indexer.deleteIndex(docId, false);
					System.out.println("파일이 존재하지 않는 인덱스 삭제 : " + docId);
				} else if(indexedMap.containsKey(mediaId) == false) {
					indexedMap.put(mediaId, docId);
				}
			}
		} catch (Exception e) {
			// A scan error is printed and thrown on, so a partial map is never taken as verified.
			e.printStackTrace();
			throw e;
		} finally {
			// The searcher is released and the deletions committed even when the scan throws.
			indexer.release(indexSearcher);
			indexer.commit();
		}
		return indexedMap;
	}
	
	public List<VideoInfoEntity> getNeedIndexList() throws Exception {
		
		BenchmarkTimer bm = new BenchmarkTimer();
		bm.start();
		
		Map<String, String> indexedAllMap = getVerifiedIndexedMediaIdList();
		
		List<VideoInfoEntity> needIndexList = new ArrayList<>();
		for (VideoInfoEntity entity : dbMediaIdMap.values()) {
			String mediaId = entity.getFileUUID();
			// Movies with any surviving index document are skipped; the rest, in HashMap order,
			// form the result.
			if(indexedAllMap.containsKey(mediaId) == false) {
				needIndexList.add(entity);
			}
		}
		bm.stop();
		System.out.println(dbMediaIdMap.size() + "(총 파일수), 걸린시간 : " + bm.getMilliseconds() + ", 인덱스 필요한 개수 : " + needIndexList.size());

		return needIndexList;
	}

	public static void main(String[] args) {
		try {
			LireIndexSync lis = new LireIndexSync();
			lis.getVerifiedIndexedMediaIdList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
