/*
 * Grabs a single frame from a video file with FFmpeg, scaled to IMAGE_WIDTH by IMAGE_HEIGHT, and
 * stores it as image bytes in a LireEntity along with the frame time. getFixedSnapTime picks the
 * seek point from the media length, and extractImageForCompare seeks there, converts the frame
 * through Java2D and closes the grabber in a finally block.
 */
package com.brametix.indexer.lire;

import com.brametix.indexer.entity.LireEntity;
import com.brametix.javacv.util.JavaCVUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.time.BenchmarkTimer;

import java.awt.image.BufferedImage;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public class LireImageExtractor {
	
	public static int IMAGE_WIDTH = 400;
	public static int IMAGE_HEIGHT = 300;
	
	static {
		JavaCVUtil.setLogLevelQuiet();
	}
	
	public static LireEntity extractImageForCompare(String  filePath, LireEntity entity) {
		BenchmarkTimer bm = new BenchmarkTimer();
		bm.start();
		
		entity.setFilePath(filePath);
		
		// An entity that already has image data is returned with only its file path updated, so
		// the file is not opened again.
		if(entity.getImageData() != null) {
			return entity;
		}
		
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(filePath);
		grabber.setImageWidth(IMAGE_WIDTH);
		grabber.setImageHeight(IMAGE_HEIGHT);
		
		try {
			try(Java2DFrameConverter java2dFrameConverter = new Java2DFrameConverter()) {
				grabber.start();
				
				long totalTime = grabber.getLengthInTime();
				// A length of one second or less gives -1, which stores a time of 0 and skips the
				// grab below, so the entity comes back without image data.
				long readTime = getFixedSnapTime(totalTime);
				
				entity.setTimeMicroSec(readTime);
				
				System.out.println("totalTime:" + totalTime + ", readTime :" + readTime);
				if(readTime > 0) {
					grabber.setTimestamp(readTime, true);
					Frame frame = grabber.grabImage();
					
					BufferedImage img = java2dFrameConverter.convert(frame);
					if(img != null) {
						byte[] imgData = ImageUtil.toByteArray(img);
						entity.setImageData(imgData);
					}
				}
				
			}
		} catch (FFmpegFrameGrabber.Exception e) {
			e.printStackTrace();
			// Grabber errors return null rather than the entity, so callers must check for null.
			return null;
		} finally {
			try {
				grabber.close();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
		}
		bm.stop();
		return entity;
	}
	

	protected static long getFixedSnapTime(long totalTime) {
		// All values are microseconds, the unit FFmpegFrameGrabber uses for getLengthInTime and
		// setTimestamp.
		long sec = 1000000L;
		long min = sec * 60;
		
		// Example: a 20-minute file (1,200,000,000 µs) is past 15 minutes and is read at 10
		// minutes; a 3-minute file is past 1 minute but not 5, so it is read at 30 seconds.
		if(totalTime > (min * 15)) {
			return min * 10;
		} else if(totalTime > (min * 5)) {
			return min * 3;
		} else if(totalTime > (min * 1)) {
			return sec * 30;
		} else if(totalTime > (sec * 1)) {
			return sec * 1;
		} else {
			return -1;
		}
	}
	

	public static void main(String[] args) {
		LireEntity entity = new LireEntity();
		String filePath = "E:\\[Movie]\\[중국영화]\\구풍지마관.Hail.the.Judge.1994.mkv";
		
		entity = LireImageExtractor.extractImageForCompare(filePath, entity);
		
		
	}

}
