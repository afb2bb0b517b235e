/*
 * Opens the index directory of one IndexerType, resolved through AMIndexerService, and answers
 * term and paged queries against it. The constructor opens a plain IndexReader, which subclasses
 * read from, and a SearcherManager over the same directory. doPagingSearch borrows a searcher from
 * the manager and hands it back in release. close() shuts the reader, the manager and the
 * directory in that order, after which the instance cannot search again.
 */
package com.brametix.indexer.general;

import com.brametix.indexer.IndexerType;
import com.brametix.indexer.service.AMIndexerService;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class GeneralIndexSearcher {

	/**
	 * Page size. doPagingSearch fetches ten pages, so at most 500 hits are reachable and page 11
	 * onward comes back empty.
	 */
	protected static int GENERAL_HITS_PER_PAGE = 50;
	protected Directory indexDirectory = null;
	protected IndexReader indexReader;
	protected SearcherManager searcherManager;

	public GeneralIndexSearcher(IndexerType indexerType) throws IOException {
		initSearcher(indexerType);
	}

	private void initSearcher(IndexerType indexerType) throws IOException {

		String indexDirPath = AMIndexerService.getInstance().getIndexDirPath(indexerType);
		indexDirectory = FSDirectory.open(Paths.get(indexDirPath));
		// DirectoryReader.open fails with an IOException if the directory holds no committed index
		// yet.
		indexReader = DirectoryReader.open(indexDirectory);
		searcherManager = new SearcherManager(indexDirectory, new SearcherFactory());
	}

	public List<Document> searchTerm(String field, String queryString) {
		// TermQuery is not analyzed, so queryString must equal the indexed term exactly, as it
		// does for untokenized fields.
		TermQuery tQuery = new TermQuery(new Term(field, queryString));

		return doPagingSearch(tQuery, 1);
	}
	
	/**
	 * 페이지 단위로 Lucene 검색을 수행한다.
	 * @param query
	 * @param pageNo
	 * @return List<Document> 
	 */
	public List<Document> doPagingSearch(Query query, int pageNo) {

		List<Document> result = new ArrayList<Document>();
		IndexSearcher searcher = null;
		try {
			searcher = searcherManager.acquire();
			// Collect enough docs to show 10 pages
			TopDocs results = searcher.search(query, 10 * GENERAL_HITS_PER_PAGE);
			ScoreDoc[] hits = results.scoreDocs;

			int numTotalHits = Math.toIntExact(results.totalHits);

			// pageNo starts at 1. Example: with 120 total hits, page 2 gives start 50 and end
			// min(120, 120, 100) = 100, so documents 50 to 99; page 3 gives 100 to 119.
			int start = (pageNo - 1) * GENERAL_HITS_PER_PAGE;
			int end = Math.min(Math.min(numTotalHits, hits.length), start + GENERAL_HITS_PER_PAGE);

			for (int i = start; i < end; i++) {
				System.out.println("doc=" + hits[i].doc + " score=" + hits[i].score);
				Document doc = searcher.doc(hits[i].doc);
				result.add(doc);
			}

			return result;

		} catch (IOException e) {
			// On an IOException the documents collected so far are returned instead of an error.
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, so each acquired searcher goes back to the
			// manager.
			release(searcher);
		}

		return result;

	}

	/**
	 * Gives a searcher from searcherManager.acquire() back, so that close() can close its reader.
	 */
	protected void release(IndexSearcher searcher) {
		try {
			if (searcher != null) searcherManager.release(searcher);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close( ) throws IOException{
		// The fields are nulled, so a search after close fails with a NullPointerException.
		indexReader.close();
		indexReader = null;
		searcherManager.close();
		searcherManager = null;
		indexDirectory.close();
	}
}
