package com.brametix.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ImageUtil {

	/**
	 * 이미지를 width x height 크기로 변환하여 JPEG 바이트로 돌려준다.
	 */
	public static byte[] convertThumb(byte[] imgData, int width, int height) throws IOException {
		BufferedImage img = toBufferedImage(imgData);
		BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, width, height, null);
		g.dispose();
		return toByteArray(thumb);
	}

	/**
	 * JPEG 바이트로 변환 (writing to memory does not fail)
	 */
	public static byte[] toByteArray(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Throws IOException when the bytes are not a readable image.
	 */
	public static BufferedImage toBufferedImage(byte[] imgData) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(imgData));
		if (img == null) {
			throw new IOException("not an image");
		}
		return img;
	}
}
