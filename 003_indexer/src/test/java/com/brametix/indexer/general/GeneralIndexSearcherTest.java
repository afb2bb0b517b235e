/*
 * Checks that a timeline searcher, after a term search and an optimize run, closes with the reader
 * it first held fully released.
 */
package com.brametix.indexer.general;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.indexer.TestData;
import com.brametix.indexer.timeline.TimelineIndexSearcher;
import com.brametix.indexer.timeline.TimelineIndexWriter;

import org.apache.lucene.search.IndexSearcher;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class GeneralIndexSearcherTest {

	@Test
	void searchesGiveTheirSearcherBackSoCloseClosesTheReader() throws Exception {
		// Touching DIR runs TestData's static setup before any index class starts.
		TestData.DIR.length();
		TimelineIndexWriter.getInstance();
		TimelineIndexSearcher searcher = new TimelineIndexSearcher();
		IndexSearcher current = searcher.searcherManager.acquire();
		searcher.searcherManager.release(current);

		searcher.searchTerm("docId", "/v/none.mkv");
		searcher.optimizeTimeline(new NullProgressMonitor());
		searcher.close();
		// A reference count of 0 means close released every reference that the searches took.
		assertEquals(0, current.getIndexReader().getRefCount());
	}
}
