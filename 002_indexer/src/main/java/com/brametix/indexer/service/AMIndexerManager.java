/*
 * Keeps one indexer per IndexerType in a shared static pool: each getter creates and opens its
 * indexer on first use, reopens it if it was closed, and returns the same instance afterwards.
 * indexCheck opens the file, master and timeline indexers and runs repair on any pooled indexer
 * that reports itself broken. closeAll commits, closes and removes every pooled indexer, so the
 * next getter call builds a new one.
 */
package com.brametix.indexer.service;

import com.brametix.indexer.entity.IndexerType;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AMIndexerManager {
	/**
	 * The getters are synchronized on the class, so check-then-create does not race, while
	 * indexCheck iterates the map without that lock.
	 */
	protected static final Map<IndexerType, IAMIndexer> INDEX_POOL = new ConcurrentHashMap<>();

	public AMIndexerManager() {
	}
	
	public static void indexCheck() {
		
		// 자동생성 및 오픈
		getAMFileIndexer();
		getAMMasterIndexer();
		getAMTimelineIndexer();
		
		// Only indexers already in the pool are checked, so a Lire indexer is checked only if
		// getLireIndexer or getInstance created it earlier.
		for (IAMIndexer indexer : INDEX_POOL.values()) {
			boolean isBroken = indexer.isBroken();
			if(isBroken) {
				indexer.repair();
			}
		}
	}
	
	public static synchronized AMFileIndexer getAMFileIndexer() {
		IAMIndexer indexWrapper = INDEX_POOL.get(AMFileIndexer.INDEXER_TYPE);
		if(indexWrapper == null) {
			indexWrapper = new AMFileIndexer();
			indexWrapper.openIndex();
			// Stored under the type the indexer reports, which for this class is
			// AMFileIndexer.INDEXER_TYPE, the key looked up above.
			INDEX_POOL.put(indexWrapper.getIndexerType(), indexWrapper);
		} else if(indexWrapper.isOpen() == false) {
			indexWrapper.openIndex();
		}
		return (AMFileIndexer)indexWrapper;
	}
	
	public static synchronized AMMasterIndexer getAMMasterIndexer() {
		IndexerType indexerType = AMMasterIndexer.INDEXER_TYPE;
		
		IAMIndexer indexWrapper = INDEX_POOL.get(indexerType);
		if(indexWrapper == null) {
			indexWrapper = new AMMasterIndexer();
			indexWrapper.openIndex();
			INDEX_POOL.put(indexWrapper.getIndexerType(), indexWrapper);
		} else if(indexWrapper.isOpen() == false) {
			indexWrapper.openIndex();
		}
		return (AMMasterIndexer)indexWrapper;
	}
	
	public static synchronized AMTimelineIndexer getAMTimelineIndexer() {
		IndexerType indexerType = AMTimelineIndexer.INDEXER_TYPE;
		
		IAMIndexer indexWrapper = INDEX_POOL.get(indexerType);
		if(indexWrapper == null) {
			indexWrapper = new AMTimelineIndexer();
			indexWrapper.openIndex();
			INDEX_POOL.put(indexWrapper.getIndexerType(), indexWrapper);
		} else if(indexWrapper.isOpen() == false) {
			indexWrapper.openIndex();
		}
		return (AMTimelineIndexer)indexWrapper;
	}
	
	public static synchronized LireIndexer getLireIndexer() {
		IndexerType indexerType = LireIndexer.INDEXER_TYPE;
		
		IAMIndexer indexWrapper = INDEX_POOL.get(indexerType);
		if(indexWrapper == null) {
			indexWrapper = new LireIndexer();
			indexWrapper.openIndex();
			INDEX_POOL.put(indexWrapper.getIndexerType(), indexWrapper);
		} else if(indexWrapper.isOpen() == false) {
			indexWrapper.openIndex();
		}
		return (LireIndexer)indexWrapper;
	}
	
	/**
	 * Covers all four IndexerType values; a null type makes the ConcurrentHashMap lookup throw
	 * NullPointerException.
	 */
	public static synchronized IAMIndexer getInstance(IndexerType indexerType) throws Exception {
		IAMIndexer indexWrapper = INDEX_POOL.get(indexerType);
		if(indexWrapper == null) {
			if(indexerType == IndexerType.Lire) {
				indexWrapper = new LireIndexer();
			} else if(indexerType == IndexerType.AMFile) {
				indexWrapper = new AMFileIndexer();
			} else if(indexerType == IndexerType.Master) {
				indexWrapper = new AMMasterIndexer();
			} else if(indexerType == IndexerType.Timeline2) {
				indexWrapper = new AMTimelineIndexer();
			}
			if(indexWrapper != null) {
				indexWrapper.openIndex();
				INDEX_POOL.put(indexerType, indexWrapper);
			}
		} else if(indexWrapper.isOpen() == false) {
			indexWrapper.openIndex();
		}
		
		return indexWrapper;
	}
	
	public static synchronized void closeAll() {
		
		for (IAMIndexer amIndexer : INDEX_POOL.values()) {
			if(amIndexer != null) {
				try {
					if(amIndexer.isOpen()) {
						// Only open indexers are committed, but every one goes through the finally
						// block, where searcher, writer and directory are closed even if the
						// commit fails.
						amIndexer.commit();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					amIndexer.closeSearcher();
					amIndexer.closeWriter();
					amIndexer.closeDirectory();
				}
			}
		}
		
		// Clearing the pool makes the next getter build and open a new indexer instead of
		// returning a closed one.
		INDEX_POOL.clear();
	}

}
