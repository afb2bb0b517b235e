/*
 * Gives every test in the JVM one shared temporary data folder, fixed in a static initializer that
 * runs on the first use of the class. It also draws small test JPEGs and records progress-monitor
 * calls as strings.
 */
package com.brametix.indexer;

import com.brametix.config.AppDirConfig;
import com.brametix.example.ImageIndexExample;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.NullProgressMonitor;

/** One fresh data folder for all tests of this JVM, set before anything opens the database. */
public class TestData {

	public static final String DIR;

	static {
		try {
			DIR = Files.createTempDirectory("brametix").toString();
			System.setProperty(AppDirConfig.DATA_DIR_PROPERTY, DIR);
			// This writes through a real database statement, so the database is opened only after
			// the property above is set.
			ImageIndexExample.setConf("brametixDataDir", DIR);
		} catch (Exception e) {
			// Wrapped as unchecked so the initializer can throw; the class then fails to
			// initialize and every test using it fails.
			throw new IllegalStateException(e);
		}
	}

	/** A JPEG of one color with a square of another. */
	public static byte[] image(int rgb, int squareRgb) throws IOException {
		// The image is 64x48 with the square covering 8 to 31 on both axes, so different color
		// pairs give clearly different images.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 48);
		g.setColor(new Color(squareRgb));
		g.fillRect(8, 8, 24, 24);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Records what a job reports. */
	public static class Monitor extends NullProgressMonitor {
		public final List<String> events = new ArrayList<String>();

		@Override
		public void beginTask(String name, int totalWork) {
			// Example: beginTask with 3 is recorded as begin 3.
			events.add("begin " + totalWork);
		}

		@Override
		public void worked(int work) {
			events.add("worked " + work);
		}

		@Override
		public void done() {
			events.add("done");
		}
	}
}
