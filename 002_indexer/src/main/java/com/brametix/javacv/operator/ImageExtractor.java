package com.brametix.javacv.operator;

import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.util.JavaCVUtil;
import com.brametix.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public class ImageExtractor {

	static {
		JavaCVUtil.setLogLevelQuiet();
	}

	/**
	 * The frame at the timeline's start time, width x height, as its thumb image. An unreadable
	 * file leaves the entity as it is.
	 */
	public static TimelineEntity extractTimelineImage(String filePath, TimelineEntity entity, int width, int height) {
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(filePath);
				Java2DFrameConverter converter = new Java2DFrameConverter()) {
			grabber.setImageWidth(width);
			grabber.setImageHeight(height);
			grabber.start();
			grabber.setTimestamp(entity.getTimeMs() * 1000, true);
			BufferedImage img = converter.convert(grabber.grabImage());
			if (img != null) {
				entity.setThumbImage(ImageUtil.toByteArray(img));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
