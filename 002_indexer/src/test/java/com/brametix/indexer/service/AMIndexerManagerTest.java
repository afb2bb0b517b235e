/*
 * Covers the manager's one instance per index type and its lifecycle. Closing an indexer's parts
 * by hand and fetching it again gives the same object, open again. closeAll commits pending writes
 * and drops the instances. indexCheck rebuilds indexes whose segment files were overwritten, using
 * rows inserted into the SQLite database.
 */
package com.brametix.indexer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.example.ImageIndexExample;
import com.brametix.indexer.TestData;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.impl.AMIndexHelper;
import com.brametix.indexer.service.impl.EntityMapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AMIndexerManagerTest {

	static {
		TestData.DIR.getPath();
	}

	/**
	 * Overwrites every Lucene segments_N file in the type's index folder with three bytes, so the
	 * index can no longer be opened as it was.
	 */
	static void corrupt(IndexerType type) throws Exception {
		for (File file : new File(AMIndexHelper.getIndexDirPath(type)).listFiles()) {
			if (file.getName().startsWith("segments_")) Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		}
	}

	@Test
	void oneOpenIndexerPerTypeAndCloseAllCommits() throws Exception {
		AMFileIndexer indexer = AMIndexerManager.getAMFileIndexer();
		assertSame(indexer, AMIndexerManager.getInstance(IndexerType.AMFile));
		// Closing searcher, writer and directory by hand must not drop the cached instance: the
		// manager still hands out the same object, and it reports itself open.
		indexer.closeSearcher();
		indexer.closeWriter();
		indexer.closeDirectory();
		assertSame(indexer, AMIndexerManager.getAMFileIndexer());
		assertTrue(indexer.isOpen());

		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath("/m/uncommitted.mp4");
		// The document is written with false as the second argument. Finding it after closeAll and
		// a reopen shows that closeAll commits it.
		indexer.updateIndex(EntityMapper.toDoc(entity), false);
		AMIndexerManager.closeAll();
		assertTrue(!indexer.isOpen());
		AMFileIndexer reopened = AMIndexerManager.getAMFileIndexer();
		assertNotSame(indexer, reopened);
		assertNotNull(reopened.searchIndexedEntity("/m/uncommitted.mp4"));
	}

	@Test
	void indexCheckRebuildsBrokenIndexesFromTheDatabaseInDialogs() throws Exception {
		ImageIndexExample.addMovieFile("/m/adult.mp4", "Adult", null, null, "2026-01-01", "cccccccc-1111-2222-3333-444444444444");
		ImageIndexExample.addMovieFile("/m/movie.mp4", "Movie", null, null, "2026-01-01", "dddddddd-1111-2222-3333-444444444444");
		ImageIndexExample.update("insert into Actor (actorName, mediaType) values (?, ?)", "홍길동", "Adult");
		ImageIndexExample.update("insert into Category (categoryName, mediaType, myTag) values (?, ?, ?)", "tag", "Adult", 1);
		ImageIndexExample.update("insert into NationGroup (groupName, mediaType) values (?, ?)", "France", "Movie");
		AMIndexerManager.getAMFileIndexer();
		AMIndexerManager.getAMMasterIndexer();
		// Both indexes are opened and closed first, so their folders and segment files exist
		// before they are corrupted.
		AMIndexerManager.closeAll();
		corrupt(IndexerType.AMFile);
		corrupt(IndexerType.Master);

		AMIndexerManager.indexCheck();

		AMFileIndexer files = AMIndexerManager.getAMFileIndexer();
		assertTrue(files.isOpen() && !files.isBroken());
		assertEquals("/m/adult.mp4", files.searchIndexedEntity("cccccccc-1111-2222-3333-444444444444").getFilePath());
		assertEquals("/m/movie.mp4", files.searchIndexedEntity("dddddddd-1111-2222-3333-444444444444").getFilePath());
		AMMasterIndexer master = AMIndexerManager.getAMMasterIndexer();
		assertEquals("Adult", master.searchActorEntity("홍길동").getMediaType());
		CategoryEntity tag = new CategoryEntity();
		tag.setCategoryName("tag");
		tag.setMediaType("Adult");
		tag.setMyTag(true);
		assertNotNull(master.searchCategory(tag));
		// The nation group's docId has the form nationGroup:<mediaType>:<groupName>.
		assertEquals(1, master.searchById("nationGroup:Movie:France").size());
	}
}
