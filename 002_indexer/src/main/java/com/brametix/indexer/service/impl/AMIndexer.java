/*
 * openIndex must succeed before any other call: it opens the directory and a writer, commits once
 * and builds a SearcherManager on the writer. If it fails, it closes whatever was opened and marks
 * the indexer broken. Writes go through the writer and commit when asked or under autoCommit,
 * while reads take a refreshed searcher and release it in finally. Each close method nulls its own
 * resource and clears isOpen, so any one of them marks the indexer closed.
 */
package com.brametix.indexer.service.impl;

import com.brametix.entity.AMEntity;
import com.brametix.indexer.service.IAMIndexer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 인덱서 기본 클래스: AMIndexHelper.getIndexDirPath(type)의 Lucene 인덱스 하나와 그 writer,
 * SearcherManager. 문서는 getDocIDFieldName() 필드로 갱신, 삭제된다. 검색은 아직 커밋하지 않은
 * 변경도 본다.
 */
public abstract class AMIndexer implements IAMIndexer {
	private static final Logger logger = LoggerFactory.getLogger(AMIndexer.class);

	/** 최대 검색 건수 */
	public static int MAX_SEARCH_HITS = 1000000;

	/**
	 * updateIndex(doc) and deleteIndex(docId) commit at once when true.
	 */
	private final boolean autoCommit;
	/**
	 * These three stay null until openIndex succeeds, and become null again after their close
	 * method runs.
	 */
	protected Directory directory;
	protected IndexWriter indexWriter;
	protected SearcherManager searcherManager;
	private boolean isOpen = false;
	private boolean isBroken = false;

	protected AMIndexer(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public abstract String getDocIDFieldName();

	public abstract Document toDoc(AMEntity entity);

	@Override
	public synchronized void openIndex() {
		try {
			directory = FSDirectory.open(Paths.get(AMIndexHelper.getIndexDirPath(getIndexerType())));
			indexWriter = new IndexWriter(directory, new IndexWriterConfig(new WhitespaceAnalyzer()));
			// The first commit makes an index exist on disk before any document is added.
			indexWriter.commit();
			searcherManager = new SearcherManager(indexWriter, new SearcherFactory());
			isOpen = true;
			isBroken = false;
		} catch (IOException | RuntimeException e) {
			logger.error("인덱스를 열 수 없습니다 : " + getIndexerType(), e);
			closeWriter();
			closeDirectory();
			isBroken = true;
		}
	}

	@Override
	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public boolean isBroken() {
		return isBroken;
	}

	public SearcherManager getSearcherManager() {
		return searcherManager;
	}

	/**
	 * Refreshes first, so the searcher sees every change made so far. Give it back with release.
	 */
	public IndexSearcher acquireSearcher() {
		try {
			// The blocking refresh waits until the searcher reflects every change made through the
			// writer, committed or not.
			searcherManager.maybeRefreshBlocking();
			return searcherManager.acquire();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void release(IndexSearcher searcher) {
		try {
			searcherManager.release(searcher);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void commit() throws IOException {
		indexWriter.commit();
		// maybeRefresh does not wait, so a search may still refresh on its own through
		// acquireSearcher.
		searcherManager.maybeRefresh();
	}

	public long updateIndex(Document doc) throws IOException {
		return updateIndex(doc, autoCommit);
	}

	/**
	 * Replaces every document with the same docId.
	 */
	public long updateIndex(Document doc, boolean commit) throws IOException {
		// The term is built from the document's own docId, so updating docId "a" twice leaves one
		// document "a".
		long seq = indexWriter.updateDocument(new Term(getDocIDFieldName(), doc.get(getDocIDFieldName())), doc);
		if (commit) {
			commit();
		}
		return seq;
	}

	public long deleteIndex(String docId) throws IOException {
		return deleteIndex(docId, autoCommit);
	}

	public long deleteIndex(String docId, boolean commit) throws IOException {
		// Removes every document whose docId field equals docId; no match leaves the index
		// unchanged.
		long seq = indexWriter.deleteDocuments(new Term(getDocIDFieldName(), docId));
		if (commit) {
			commit();
		}
		return seq;
	}

	public List<Document> searchTerm(String field, String value) throws IOException {
		return search(new TermQuery(new Term(field, value)), 0, MAX_SEARCH_HITS);
	}

	/**
	 * Empty when nothing has this docId or the search fails.
	 */
	public List<Document> searchById(String docId) {
		try {
			return searchTerm(getDocIDFieldName(), docId);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<Document>();
		}
	}

	/**
	 * Documents matching every query; page pageNo (from 1) of pageSize documents.
	 */
	public List<Document> searchBooleanQuery(List<Query> queryList, int pageNo, int pageSize) {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (Query query : queryList) {
			builder.add(query, BooleanClause.Occur.MUST);
		}
		try {
			// Pages count from 1: page 2 with size 10 starts at hit 10, and page 0 would give a
			// negative start.
			return search(builder.build(), (pageNo - 1) * pageSize, pageSize);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<Document>();
		}
	}

	/**
	 * Documents start to start + size - 1 of the hits.
	 */
	protected List<Document> search(Query query, int start, int size) throws IOException {
		List<Document> list = new ArrayList<Document>();
		IndexSearcher searcher = acquireSearcher();
		try {
			// At least 1, since Lucene rejects a request for zero hits. For example, start 10,
			// size 10 and maxDoc 15 ask for 15 hits, and the loop keeps hits 10 to 14.
			int max = Math.max(1, Math.min(start + size, searcher.getIndexReader().maxDoc()));
			ScoreDoc[] hits = searcher.search(query, max).scoreDocs;
			// When there are fewer hits than start, the loop does not run and the list is empty.
			for (int i = start; i < hits.length; i++) {
				list.add(searcher.doc(hits[i].doc));
			}
		} finally {
			// Releasing in finally gives the searcher back even when the search or a document read
			// throws.
			release(searcher);
		}
		return list;
	}

	@Override
	public synchronized void closeSearcher() {
		try {
			if (searcherManager != null) searcherManager.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Nulled even when closing fails, so a later call does not close it twice.
		searcherManager = null;
		isOpen = false;
	}

	@Override
	public synchronized void closeWriter() {
		try {
			if (indexWriter != null) indexWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		indexWriter = null;
		isOpen = false;
	}

	@Override
	public synchronized void closeDirectory() {
		try {
			if (directory != null) directory.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		directory = null;
		isOpen = false;
	}
}
