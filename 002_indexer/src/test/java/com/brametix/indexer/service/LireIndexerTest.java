/*
 * Runs one LIRE image index through a fixed sequence: indexing frames of the recorded clips,
 * syncing against the MovieFile table, similarity search within a media type, duplicate grouping,
 * re-indexing through main, and indexing after a row was deleted. Each test relies on the index
 * state left by the ones before it.
 */
package com.brametix.indexer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.example.ImageIndexExample;
import com.brametix.indexer.TestData;
import com.brametix.indexer.TestVideos;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.indexer.lire.AMLireExtractor;
import com.brametix.indexer.lire.LireIndexSync;
import com.brametix.util.ImageUtil;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One LIRE index for the whole class: the first test indexes the videos the others use. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LireIndexerTest {

	/**
	 * Set once by videos() and read by the later tests. Red and its byte copy are the one pair
	 * expected to match as duplicates.
	 */
	static File red, redCopy;
	/**
	 * Media UUIDs of the MovieFile rows. The missing row has no file on disk and the broken row's
	 * file holds three bytes, so neither can be read as video.
	 */
	static String redId, redCopyId, blueId, greenId, missingId, brokenId;

	static LireIndexer indexer() {
		return AMIndexerManager.getLireIndexer();
	}

	@BeforeAll
	static void videos() throws Exception {
		File dir = new File(TestData.DIR, "lire");
		red = TestVideos.write(new File(dir, "red.avi"), Color.RED, 2.5);
		redCopy = Files.copy(red.toPath(), new File(dir, "red-copy.avi").toPath()).toFile();
		redId = TestData.addMovieFile(red, "Movie");
		redCopyId = TestData.addMovieFile(redCopy, "Movie");
		blueId = TestData.addMovieFile(TestVideos.write(new File(dir, "blue.avi"), Color.BLUE, 2.5), "Movie");
		greenId = TestData.addMovieFile(TestVideos.write(new File(dir, "green.avi"), Color.GREEN, 2.5), "Adult");
		missingId = TestData.addMovieFile(new File(dir, "missing.avi"), "Movie");
		File broken = new File(dir, "broken.avi");
		Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
		brokenId = TestData.addMovieFile(broken, "Movie");
	}

	static Set<String> paths(DuplicateEntity group) {
		Set<String> paths = new HashSet<String>();
		for (MovieFileEntity file : group.getFileList()) paths.add(file.getFilePath());
		return paths;
	}

	@Test
	@Order(1)
	void indexingAddsOneFramePerReadableVideo() {
		// Indexes the MovieFile rows. The missing and broken rows are expected to get no entry.
		indexer().imageIndexing(new NullProgressMonitor());

		LireEntity entity = indexer().getLireEntity(LireEntity.LireType.Compare, redId);
		// A compare entry's docId joins the type, the media UUID and the snap time, giving
		// Compare_<uuid>_1000 for these 2.5 second clips.
		assertEquals("Compare_" + redId + "_1000", entity.getDocId());
		assertEquals(red.getPath(), entity.getFilePath());
		assertEquals("Movie", entity.getMediaType());
		assertNotNull(entity.getImageData());
		assertEquals(entity.getDocId(), indexer().getLireEntity(entity.getDocId()).getDocId());
		// A null type still finds the green clip's entry, which belongs to the Adult media type.
		assertNotNull(indexer().getLireEntity(null, greenId));
		assertNull(indexer().getLireEntity(LireEntity.LireType.Compare, missingId));
		assertNull(indexer().getLireEntity(LireEntity.LireType.Compare, brokenId));
	}

	@Test
	@Order(2)
	void syncDeletesOrphanEntriesAndListsVideosWithoutOne() throws Exception {
		// Both injected entries reuse a real frame so they can be indexed. The orphan points at a
		// media id with no MovieFile row, and noMedia has no media id at all.
		byte[] image = indexer().getLireEntity(null, redId).getImageData();
		LireEntity orphan = new LireEntity();
		orphan.setMediaId("no-such-media");
		orphan.setMediaType("Movie");
		orphan.setImageData(image);
		LireEntity noMedia = new LireEntity();
		noMedia.setTimeMs(5);
		noMedia.setImageData(image);
		indexer().updateIndex(orphan, false);
		// Only the second write passes true, yet the orphan is found afterwards, so both entries
		// are in the index before the sync runs.
		indexer().updateIndex(noMedia, true);
		assertNotNull(indexer().getLireEntity(orphan.getDocId()));

		List<String> need = new ArrayList<String>();
		// getNeedIndexList is expected to delete entries with no matching MovieFile row and also
		// to list the rows that have no entry.
		for (VideoInfoEntity video : new LireIndexSync().getNeedIndexList()) need.add(video.getFileUUID());

		// Rows whose files couldn't be read stay in the list, and indexed rows don't appear in it.
		assertTrue(need.containsAll(Arrays.asList(missingId, brokenId)), need.toString());
		assertTrue(!need.contains(redId) && !need.contains(greenId), need.toString());
		assertNull(indexer().getLireEntity(orphan.getDocId()));
		assertNull(indexer().getLireEntity(noMedia.getDocId()));
	}

	@Test
	@Order(3)
	void searchGivesTheNearestImagesOfOneMediaType() throws Exception {
		byte[] image = indexer().getLireEntity(null, redId).getImageData();
		List<LireEntity> hits = indexer().similarImageSearch(AMLireExtractor.ColorLayout, "Movie", image);
		// Red and its byte copy must be the two best hits in either order, so the comparison uses
		// a set.
		assertEquals(new HashSet<String>(Arrays.asList(redId, redCopyId)), mediaIds(hits.subList(0, 2)));
		assertTrue(mediaIds(hits).contains(blueId) && !mediaIds(hits).contains(greenId));
		// Hit scores rise along the list, so a lower score means a closer image.
		for (int i = 1; i < hits.size(); i++) assertTrue(hits.get(i - 1).getHitScore() <= hits.get(i).getHitScore());
		// The third hit, the blue clip, scores strictly higher than the second.
		assertTrue(hits.get(1).getHitScore() < hits.get(2).getHitScore());

		// With a 99.9 threshold, only the two red frames are returned.
		assertEquals(2, indexer().search(AMLireExtractor.ColorLayout, "Movie", ImageUtil.toBufferedImage(image), 99.9).size());
		Set<String> adult = mediaIds(indexer().similarImageSearch(AMLireExtractor.ColorLayout, "Adult", image));
		assertTrue(adult.contains(greenId) && !adult.contains(redId), adult.toString());
	}

	static Set<String> mediaIds(List<LireEntity> hits) {
		Set<String> ids = new HashSet<String>();
		for (LireEntity hit : hits) ids.add(hit.getMediaId());
		return ids;
	}

	@Test
	@Order(4)
	void duplicatesAreGroupedAsMovieFiles() {
		Set<String> reds = new HashSet<String>(Arrays.asList(red.getPath(), redCopy.getPath()));

		// Without a threshold, only red and its copy form a group.
		List<DuplicateEntity> exact = indexer().findAllDuplicates(null);
		assertEquals(1, exact.size());
		assertEquals(reds, paths(exact.get(0)));

		List<DuplicateEntity> similar = indexer().findAllDuplicates(null, 99.9);
		assertEquals(1, similar.size());
		assertEquals(reds, paths(similar.get(0)));

		MovieFileEntity target = new MovieFileEntity();
		target.setFileUUID(redCopyId);
		// Given a target list, the one group found for the red copy has sequence number 1.
		List<DuplicateEntity> given = indexer().findAllDuplicates(new NullProgressMonitor(), 99.9, Arrays.asList(target));
		assertEquals(1, given.size());
		assertEquals(reds, paths(given.get(0)));
		assertEquals(1, given.get(0).getSeq());
	}

	@Test
	@Order(5)
	void mainIndexesWhatIsMissing() throws Exception {
		// The red entry is deleted, and running main must index it again from the database.
		indexer().deleteIndex("Compare_" + redId + "_1000", true);
		LireIndexer.main(new String[0]);
		assertNotNull(indexer().getLireEntity(LireEntity.LireType.Compare, redId));
	}

	@Test
	@Order(6)
	void theNewestEntriesAreSearchedAfterAnEntryWasDeleted() throws Exception {
		// The green row is removed from the database, so the next indexing run is expected to drop
		// its entry; this run also passes a null monitor.
		ImageIndexExample.update("delete from MovieFile where fileUUID = ?", greenId);
		File yellow = TestVideos.write(new File(TestData.DIR, "lire/yellow.avi"), Color.YELLOW, 2.5);
		File yellowCopy = Files.copy(yellow.toPath(), new File(TestData.DIR, "lire/yellow-copy.avi").toPath()).toFile();
		String yellowId = TestData.addMovieFile(yellow, "Movie");
		String yellowCopyId = TestData.addMovieFile(yellowCopy, "Movie");
		indexer().imageIndexing(null);
		assertNull(indexer().getLireEntity(null, greenId));

		byte[] image = indexer().getLireEntity(null, yellowId).getImageData();
		List<LireEntity> hits = indexer().similarImageSearch(AMLireExtractor.ColorLayout, "Movie", image);
		// The newest clips must rank first and be grouped as duplicates, even after an entry was
		// deleted from the index.
		assertEquals(new HashSet<String>(Arrays.asList(yellowId, yellowCopyId)), mediaIds(hits.subList(0, 2)));
		Set<Set<String>> groups = new HashSet<Set<String>>();
		for (DuplicateEntity group : indexer().findAllDuplicates(null)) groups.add(paths(group));
		assertTrue(groups.contains(new HashSet<String>(Arrays.asList(yellow.getPath(), yellowCopy.getPath()))), groups.toString());
	}
}
