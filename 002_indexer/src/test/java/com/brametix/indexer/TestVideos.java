/*
 * Writes small MPEG-4 AVI clips at 160x120 and ten frames per second, drawing each frame with
 * Java2D and handing it to FFmpeg through the frame converter.
 */
package com.brametix.indexer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;

/** Records short test videos: a background with a moving square. */
public class TestVideos {

	public static File write(File file, Color background, double seconds) throws Exception {
		file.getParentFile().mkdirs();
		try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 160, 120);
				Java2DFrameConverter converter = new Java2DFrameConverter()) {
			recorder.setFormat("avi");
			recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
			recorder.setFrameRate(10);
			recorder.start();
			// The frame count is seconds times the rate: 2.5 seconds gives frames 0 to 24, which
			// is 25 frames.
			for (int i = 0; i < seconds * 10; i++) {
				BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_3BYTE_BGR);
				Graphics2D g = img.createGraphics();
				g.setColor(background);
				g.fillRect(0, 0, 160, 120);
				g.setColor(Color.WHITE);
				// The square moves 3 pixels per frame, so in frame 24 it starts at x=82, while the
				// background color is the only difference between clips.
				g.fillRect(10 + i * 3, 40, 30, 30);
				recorder.record(converter.convert(img));
			}
		}
		return file;
	}
}
