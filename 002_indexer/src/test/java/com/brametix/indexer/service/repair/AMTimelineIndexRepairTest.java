/*
 * Indexes two user timelines for a recorded clip under a stale path, backs them up to JSON, and
 * rebuilds the timeline index from that backup and the video. It then checks what the repair's
 * main prints.
 */
package com.brametix.indexer.service.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.TestData;
import com.brametix.indexer.TestVideos;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.AMTimelineIndexer;
import com.brametix.util.ImageUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.lucene.util.BytesRef;
import org.junit.jupiter.api.Test;

class AMTimelineIndexRepairTest {

	@Test
	void userTimelinesAreBackedUpAndRebuiltFromTheirVideos() throws Exception {
		File video = TestVideos.write(new File(TestData.DIR, "timeline/yellow.avi"), Color.YELLOW, 2.5);
		String uuid = TestData.addMovieFile(video, "Movie");
		AMTimelineIndexer indexer = AMIndexerManager.getAMTimelineIndexer();
		for (long start : new long[] { 500, 1500 }) {
			TimelineEntity entity = new TimelineEntity();
			entity.setMediaId(uuid);
			// The stored path differs from the clip's real path, and after repair it must be the
			// path from the MovieFile row.
			entity.setFilePath("/old/place/yellow.avi");
			entity.setTimeMs(start);
			entity.setTimeEndMs(start + 400);
			entity.setThumbImage(new byte[] { 1 });
			indexer.updateIndex(entity);
		}
		// While user timelines are not yet backed up, a backup is reported as needed; right after
		// backup() it is not.
		assertTrue(AMTimelineIndexRepair.isNeedBackup());

		AMTimelineIndexRepair.backup();
		File backupDir = new File(AppDirConfig.getInstance().getIndexBaseDir(), "backup");
		String json = new String(Files.readAllBytes(new File(backupDir, "userTimelineList.json").toPath()), "UTF-8");
		// The JSON holds the media UUID but no thumbImage field, and backprop.ini records the
		// count of 2.
		assertTrue(json.contains(uuid) && !json.contains("thumbImage"), json);
		assertTrue(new String(Files.readAllBytes(new File(backupDir, "backprop.ini").toPath())).contains("userTimelineCount=2"));
		assertFalse(AMTimelineIndexRepair.isNeedBackup());

		// closeAll comes before repair, and the timeline indexer is fetched anew afterwards.
		AMIndexerManager.closeAll();
		AMTimelineIndexRepair.repair();

		indexer = AMIndexerManager.getAMTimelineIndexer();
		List<TimelineEntity> restored = indexer.getUserTimelineExceptImageList();
		assertEquals(2, restored.size());
		assertEquals(video.getPath(), restored.get(0).getFilePath());
		assertNull(restored.get(0).getThumbImage());
		// The entry with docId <uuid>_1500 must carry a thumbnail of the timeline thumb size,
		// taken from the video and not the one-byte placeholder.
		BytesRef thumb = indexer.searchById(uuid + "_1500").get(0).getBinaryValue("thumbImage");
		BufferedImage img = ImageUtil.toBufferedImage(thumb.bytes);
		assertEquals(AMTimelineIndexer.THUMB_TIMELINE_WIDTH, img.getWidth());
		assertEquals(AMTimelineIndexer.THUMB_TIMELINE_HEIGHT, img.getHeight());

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main can't
		// leave it redirected.
		System.setOut(new PrintStream(captured));
		try {
			AMTimelineIndexRepair.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main is expected to print the entry count on its first line, followed by the entries
		// with their mediaId.
		assertTrue(captured.toString().startsWith("2" + System.lineSeparator()), captured.toString());
		assertTrue(captured.toString().contains("mediaId=" + uuid), captured.toString());
	}
}
