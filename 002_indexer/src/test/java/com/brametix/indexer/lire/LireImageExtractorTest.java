/*
 * Checks compare-image extraction on three inputs: a recorded clip, an entity that already holds
 * image data, and a file FFmpeg can't read. It also checks the rule that maps a video's length to
 * its snap time.
 */
package com.brametix.indexer.lire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brametix.indexer.TestData;
import com.brametix.indexer.TestVideos;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.util.ImageUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LireImageExtractorTest {

	@Test
	void oneFrameAtTheSnapTimeUnlessThereIsAnImageOrNoVideo() throws Exception {
		File video = TestVideos.write(new File(TestData.DIR, "snap/red.avi"), Color.RED, 2.5);
		LireEntity entity = LireImageExtractor.extractImageForCompare(video.getPath(), new LireEntity());
		// For the 2.5 second clip the expected snap time is 1000 ms, and the frame comes back as a
		// 400x300 image.
		assertEquals(1000, entity.getTimeMs());
		BufferedImage img = ImageUtil.toBufferedImage(entity.getImageData());
		assertEquals(400, img.getWidth());
		assertEquals(300, img.getHeight());

		LireEntity withImage = new LireEntity();
		withImage.setImageData(new byte[] { 1 });
		assertSame(withImage, LireImageExtractor.extractImageForCompare(video.getPath(), withImage));
		// An entity that already has image data comes back as the same object, and its time stays
		// 0.
		assertEquals(0, withImage.getTimeMs());

		File broken = new File(TestData.DIR, "snap/broken.avi");
		Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
		assertNull(LireImageExtractor.extractImageForCompare(broken.getPath(), new LireEntity()));
	}

	@Test
	void snapTimeFollowsTheVideoLength() {
		long sec = 1000000L;
		// Lengths are in microseconds. Above 15 minutes the snap time is 600 s, then it steps down
		// to 180 s, 30 s and 1 s, and a one-second video gives -1.
		assertEquals(600 * sec, LireImageExtractor.getFixedSnapTime(15 * 60 * sec + 1));
		assertEquals(180 * sec, LireImageExtractor.getFixedSnapTime(15 * 60 * sec));
		assertEquals(30 * sec, LireImageExtractor.getFixedSnapTime(5 * 60 * sec));
		assertEquals(sec, LireImageExtractor.getFixedSnapTime(60 * sec));
		assertEquals(-1, LireImageExtractor.getFixedSnapTime(sec));
	}
}
