/*
 * Tests the timeline service and writer on the shared timeline index. They store thumbnails under
 * a file's UUID or its path, search and delete them in several ways, and find hand-built documents
 * by the shared field types. optimizeTimeline must repair old, duplicate and broken entries.
 * thumbs builds three entries with distinct images, time strings and frames; allDocs counts every
 * document with a match-all query and closes its searcher.
 */
package com.brametix.indexer.timeline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.IndexFieldType;
import com.brametix.indexer.TestData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.junit.jupiter.api.Test;

class TimelineServiceTest {

	static final String DIR = TestData.DIR;
	/**
	 * Matches the 8-4-4-4-12 hex pattern and lacks the CRC32 tail, so FileUUIDHelper counts it as
	 * a random UUID.
	 */
	static final String UUID = "0f8fad5b-d9cb-469f-a165-70867728950e";
	final TimelineService service = TimelineService.getInstance();

	static List<TimelineEntity> thumbs() throws Exception {
		List<TimelineEntity> list = new ArrayList<TimelineEntity>();
		for (int i = 0; i < 3; i++) {
			TimelineEntity entity = new TimelineEntity();
			entity.setThumbImage(TestData.image(0x111111 * (i + 1), 0xFFFFFF));
			entity.setThumbTimeStr("00:00:0" + i + ".000");
			// i = 2 gives 00:00:02.000 and frame 48, that is, 24 frames per step.
			entity.setThumbFrame(24 * i);
			entity.setFps(23.976f);
			list.add(entity);
		}
		return list;
	}

	static int allDocs() throws Exception {
		TimelineIndexSearcher searcher = new TimelineIndexSearcher();
		try {
			// allDocs treats this result as the full count despite page size 1, so doPagingSearch
			// is expected to gather every page.
			return searcher.doPagingSearch(new MatchAllDocsQuery(), 1).size();
		} finally {
			searcher.close();
		}
	}

	@Test
	void thumbsComeBackInOrderUnderTheFileUuidOrThePath() throws Exception {
		String uuidPath = "/v/movie_" + UUID + ".mkv";
		List<TimelineEntity> thumbs = thumbs();
		// This path holds the UUID, so its three entries are keyed by the UUID; /v/plain.mkv holds
		// none, so its entry is keyed by the path.
		service.addTimelineIndex("Movie", uuidPath, thumbs);
		service.addTimelineIndex("Movie", "/v/plain.mkv", thumbs.subList(0, 1));

		List<TimelineEntity> found = service.searchFirstUuid(uuidPath);
		assertEquals(3, found.size());
		for (int i = 0; i < 3; i++) {
			// Entry i comes back at index i with the same image, time string, frame and fps.
			assertArrayEquals(thumbs.get(i).getThumbImage(), found.get(i).getThumbImage());
			assertEquals("00:00:0" + i + ".000", found.get(i).getThumbTimeStr());
			assertEquals(24 * i, found.get(i).getThumbFrame());
			assertEquals(23.976f, found.get(i).getFps());
		}
		// The bare UUID finds the same three entries as searchFirstUuid with the full path.
		assertEquals(3, service.search(UUID).size());
		assertEquals(1, service.searchFirstUuid("/v/plain.mkv").size());

		List<TimelineEntity> gap = thumbs();
		// A missing image drops only that entry: two remain, and the second is the one at
		// 00:00:02.
		gap.get(1).setThumbImage(null);
		service.addTimelineIndex("Movie", "/v/gap.mkv", gap);
		found = service.search("/v/gap.mkv");
		assertEquals(2, found.size());
		assertEquals("00:00:02.000", found.get(1).getThumbTimeStr());
		service.delete("/v/gap.mkv");

		// delete takes the document key, which here is the UUID.
		service.delete(UUID);
		assertTrue(service.search(UUID).isEmpty());

		service.addTimelineIndex("Movie", uuidPath, thumbs);
		// After deleteUuidAndFilePath, searchFirstUuid must find nothing for the path.
		service.deleteUuidAndFilePath(uuidPath);
		assertTrue(service.searchFirstUuid(uuidPath).isEmpty());

		FileTypeEntity plain = new FileTypeEntity();
		plain.setFilePath("/v/plain.mkv");
		// deleteIndex takes any FileTypeEntity and is given only a path here.
		service.deleteIndex(plain);
		assertTrue(service.searchFirstUuid("/v/plain.mkv").isEmpty());
	}

	@Test
	void fieldsOfTheSharedTypesAreFoundAndDeletedByTheirTerms() throws Exception {
		Document doc = new Document();
		// Each field uses a different shared field type, so the checks below show which ones a
		// term search can reach.
		doc.add(new Field(TimelineIndexField.DOC_ID, "/v/typed.mkv", IndexFieldType.TYPE_STORED_UN_TOKENIZED));
		doc.add(new Field(TimelineIndexField.FILE_PATH, "/v/typed.mkv", IndexFieldType.TYPE_STORED_UN_TOKENIZED_OMITNORMS));
		// This field is not stored but is indexed, so a term search on Typed still finds the
		// document.
		doc.add(new Field(TimelineIndexField.MEDIA_TYPE, "Typed", IndexFieldType.TYPE_NO_STORED_UN_TOKENIZED));
		// title is tokenized, so the single word typed matches the stored phrase.
		doc.add(new Field("title", "a typed movie", IndexFieldType.TYPE_STORED_TOKENSIED));
		// Image fields are named IMAGE_DATA followed by an index, here 0 for the first thumbnail.
		doc.add(new StoredField(TimelineIndexField.IMAGE_DATA + 0, thumbs().get(0).getThumbImage()));
		TimelineIndexWriter writer = TimelineIndexWriter.getInstance();
		writer.addIndex(doc);

		assertEquals(1, service.search("/v/typed.mkv").size());
		TimelineIndexSearcher searcher = new TimelineIndexSearcher();
		try {
			assertEquals(1, searcher.searchTerm("title", "typed").size());
			assertEquals(1, searcher.searchTerm(TimelineIndexField.MEDIA_TYPE, "Typed").size());
		} finally {
			searcher.close();
		}
		// Deleting by the file-path term removes the whole document, so the search by key then
		// finds nothing.
		writer.deleteIndex(new Term(TimelineIndexField.FILE_PATH, "/v/typed.mkv"));
		assertTrue(service.search("/v/typed.mkv").isEmpty());
	}

	@Test
	void optimizingRepairsOldAndBrokenEntries() throws Exception {
		// A real file in the data folder, so optimizing keeps its entry.
		File existing = new File(DIR, "kept.mkv");
		existing.createNewFile();
		List<TimelineEntity> one = thumbs().subList(0, 1);
		TimelineIndexWriter writer = TimelineIndexWriter.getInstance();
		// An 8-digit CRC32 id of the old kind, which optimizing rewrites to
		// 1a2b3c4d-0000-0000-0000-000000000000.
		writer.addIndex("Movie", "1a2b3c4d", "/v/old.mkv", one);
		// Two entries under one key; optimizing removes both, as the empty search below shows.
		writer.addIndex("Movie", "/v/twice.mkv", "/v/twice.mkv", one);
		writer.addIndex("Movie", "/v/twice.mkv", "/v/twice.mkv", one);
		// This path does not exist on disk, so optimizing drops its entry.
		writer.addIndex("Movie", "/v/gone.mkv", "/v/gone.mkv", one);
		writer.addIndex("Movie", existing.getPath(), existing.getPath(), one);
		// A document with a path and an image but no docId field, which optimizing removes.
		Document noId = new Document();
		noId.add(new StringField(TimelineIndexField.FILE_PATH, "/v/noid.mkv", Field.Store.YES));
		noId.add(new StoredField(TimelineIndexField.IMAGE_DATA + 0, one.get(0).getThumbImage()));
		writer.addIndex(noId);
		int before = allDocs();

		TestData.Monitor monitor = new TestData.Monitor();
		service.optimizeTimeline(monitor);

		// The monitor's total is the document count before the run, so work is reported per
		// document.
		assertEquals("begin " + before, monitor.events.get(0));
		assertEquals(1, service.search("1a2b3c4d-0000-0000-0000-000000000000").size());
		assertTrue(service.search("1a2b3c4d").isEmpty());
		assertTrue(service.search("/v/twice.mkv").isEmpty());
		assertTrue(service.search("/v/gone.mkv").isEmpty());
		assertEquals(1, service.search(existing.getPath()).size());
		// Four documents go (both twice entries, gone and noid), while old is rewritten rather
		// than removed and kept stays.
		assertEquals(before - 4, allDocs());
	}
}
