/*
 * Tests the image indexer service against one Lire index and one database in the shared temporary
 * folder. The methods run in @Order sequence and build on each other: the first sees no index, and
 * the second adds three MovieFile rows and reindexes. Later ones overwrite the stored index date,
 * force a failed run, add, update and delete single images, and add twelve more rows. lireDocs
 * counts index documents by imageUniqueId and closes its searcher every time.
 */
package com.brametix.indexer.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.example.ImageIndexExample;
import com.brametix.indexer.IndexerType;
import com.brametix.indexer.TestData;
import com.brametix.indexer.lire.LireIndexSearcher;
import com.brametix.indexer.lire.LireIndexWriter;
import com.brametix.model.type.MediaType;
import com.brametix.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One index for the whole class, so the order matters: no index exists before the first reindex. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AMIndexerServiceTest {

	static final String DIR = TestData.DIR;
	/**
	 * Held as the concrete class, so the tests can use lastIndexedDate and the INDEXED_INFO
	 * constants directly.
	 */
	static final AMIndexerService service = (AMIndexerService) AMIndexerService.getInstance();

	static int lireDocs(String id) throws Exception {
		LireIndexSearcher searcher = LireIndexSearcher.create();
		try {
			return searcher.searchTerm("imageUniqueId", id).size();
		} finally {
			// Closed in finally, so a failed search still releases the index reader.
			searcher.close();
		}
	}

	@Test
	@Order(1)
	void withoutAnIndexTheStatusIsNotFound() {
		// The lire folder under the data folder already exists, but checkIndexStatus still finds
		// no index in it.
		assertEquals(new File(DIR, "index/lire").getAbsolutePath(), service.getIndexDirPath(IndexerType.Lire));
		assertTrue(new File(DIR, "index/lire").isDirectory());
		service.checkIndexStatus();
		assertEquals(IndexStatus.IndexNotFound, service.getIndexStatus());
	}

	@Test
	@Order(2)
	void reIndexingAddsEveryCoverAndThumbAndFindsTheNearest() throws Exception {
		String today = DateUtils.getCurrentDate();
		// a.mp4 has a cover and a thumbnail, b.mp4 only a cover and c.mp4 neither; the empty UUIDs
		// make the file paths the keys seen below.
		ImageIndexExample.addMovieFile("/m/a.mp4", "Movie", TestData.image(0xFF0000, 0x00FF00), TestData.image(0x0000FF, 0xFFFF00), today, "");
		ImageIndexExample.addMovieFile("/m/b.mp4", "Movie", TestData.image(0x00FF00, 0xFF00FF), null, today, "");
		ImageIndexExample.addMovieFile("/m/c.mp4", "Movie", null, null, today, "");

		TestData.Monitor monitor = new TestData.Monitor();
		service.imageReIndexing(monitor);

		// begin 3 matches the three rows, and each row reports one unit, including c.mp4, which
		// has no image.
		assertEquals(Arrays.asList("begin 3", "worked 1", "worked 1", "worked 1", "done"), monitor.events);
		assertEquals(IndexStatus.IndexLatest, service.getIndexStatus());
		// With lastIndexedDate emptied, getIndexedDate must still give today, the date the reindex
		// stored.
		service.lastIndexedDate = "";
		assertEquals(today, service.getIndexedDate());

		List<IndexEntity> hits = service.similarImageSearch(MediaType.Movie, TestData.image(0x0000FF, 0xFFFF00));
		// Three images are indexed (a's cover and thumbnail and b's cover), and all of them come
		// back.
		assertEquals(3, hits.size());
		IndexEntity first = hits.get(0);
		// The query equals a.mp4's thumbnail, so that document ranks first, typed Thumbnail and
		// keyed as the path plus :thumb.
		assertEquals("/m/a.mp4:thumb", first.getDocId());
		assertEquals("/m/a.mp4", first.getFilePath());
		assertEquals("Thumbnail", first.getImageType());
		assertNotNull(first.getImageData());
		// Scores rise down the list, since a smaller score means a nearer image.
		assertTrue(first.getHitScore() <= hits.get(1).getHitScore() && hits.get(1).getHitScore() <= hits.get(2).getHitScore());
	}

	@Test
	@Order(3)
	void rowsDatedAfterTheLastIndexingMakeItOld() throws Exception {
		Document info = new Document();
		// Overwrites the stored index-info document with a date long before any row's fileDate.
		info.add(new StringField("imageUniqueId", service.INDEXED_INFO_KEY_VALUE, Field.Store.YES));
		info.add(new StringField(service.INDEXED_INFO_DATA, "2000-01-01", Field.Store.YES));
		LireIndexWriter.getInstance().updateIndex(info);
		service.lastIndexedDate = "";

		service.checkIndexStatus();
		// Rows dated today are newer than the stored date, so the index counts as old.
		assertEquals(IndexStatus.IndexOld, service.getIndexStatus());

		service.imageReIndexing(new NullProgressMonitor());
		service.checkIndexStatus();
		assertEquals(IndexStatus.IndexLatest, service.getIndexStatus());
		// A reindex leaves exactly one info document, so each run replaces it rather than adding
		// another.
		assertEquals(1, lireDocs(service.INDEXED_INFO_KEY_VALUE));
	}

	@Test
	@Order(4)
	void aFailedReIndexingSetsError() {
		service.imageReIndexing(new NullProgressMonitor() {
			@Override
			public void beginTask(String name, int totalWork) {
				// Throwing from the first monitor call fails the run; the service catches it and
				// records Error instead of passing it on.
				throw new OperationCanceledException();
			}
		});
		assertEquals(IndexStatus.Error, service.getIndexStatus());
	}

	@Test
	@Order(5)
	void theWriterAddsUpdatesAndDeletesOneImage() throws Exception {
		LireIndexWriter writer = LireIndexWriter.getInstance();
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath("/m/d.mp4");
		entity.setMediaType("Adult");
		entity.setCover(TestData.image(0x123456, 0x654321));

		// true indexes the cover, and false asks for the thumbnail, which this entity lacks, so no
		// thumb document appears.
		writer.addIndex(entity, true);
		writer.addIndex(entity, false);
		assertEquals(1, lireDocs("/m/d.mp4:cover"));
		assertEquals(0, lireDocs("/m/d.mp4:thumb"));

		entity.setCover(TestData.image(0xABCDEF, 0x000000));
		// updateIndex replaces the cover document rather than adding a second one, and the new
		// image then matches itself at 0.0.
		writer.updateIndex(entity, true);
		assertEquals(1, lireDocs("/m/d.mp4:cover"));
		List<IndexEntity> hits = service.similarImageSearch(MediaType.Adult, TestData.image(0xABCDEF, 0x000000));
		assertEquals("/m/d.mp4:cover", hits.get(0).getDocId());
		assertEquals(0.0, hits.get(0).getHitScore(), 1e-9);

		// deleteIndex with true removes the cover document by its key.
		writer.deleteIndex(entity, true);
		assertEquals(0, lireDocs("/m/d.mp4:cover"));
	}

	@Test
	@Order(6)
	void deprecatedReIndexingPagesThroughTheRows() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped out to capture the printed lines and put back in finally, so later
		// output still shows.
		System.setOut(new PrintStream(captured));
		try {
			service.allReIndexing_deprecated();
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break, so two lines of 3 match the three MovieFile rows with
		// either line ending.
		String[] lines = captured.toString().trim().split("\\R");
		assertArrayEquals(new String[] { "3", "3" }, lines);
	}

	@Test
	@Order(7)
	void anUpdatedCoverIsFoundInAnIndexOfSeveralSegments() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve rows with distinct colors; for example, i = 2 gives a 0x2A2A2A cover with a
			// 0xEBEBEB square and a 0x141414 thumbnail with a black square.
			ImageIndexExample.addMovieFile("/n/" + i + ".mp4", "Adult", TestData.image(i * 0x151515, 0xFFFFFF - i * 0x0A0A0A), TestData.image(i * 0x0A0A0A, 0), DateUtils.getCurrentDate(), "");
		}
		service.imageReIndexing(new NullProgressMonitor());
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath("/n/0.mp4");
		entity.setMediaType("Adult");
		entity.setCover(TestData.image(0xFF8000, 0x0080FF));

		// After a full reindex over many documents, replacing one cover must make the search find
		// the new image first, not the old one.
		LireIndexWriter.getInstance().updateIndex(entity, true);
		List<IndexEntity> hits = service.similarImageSearch(MediaType.Adult, entity.getCover());
		assertEquals("/n/0.mp4:cover", hits.get(0).getDocId());
	}
}
