package com.brametix.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtil {

	public enum ImageThumbType {
		MovieFile(450, 337);

		int width;
		int height;

		ImageThumbType(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * Scales the image to width x height, or inside it keeping the ratio when isRatio is set, and
	 * returns it as JPEG bytes. null when there is no image or it cannot be encoded.
	 */
	public static byte[] resizeImage(BufferedImage img, int width, int height, boolean isRatio) {
		if (img == null || img.getWidth() < 1 || img.getHeight() < 1 || width < 1 || height < 1) return null;

		int w = width;
		int h = height;
		if (isRatio) {
			double scale = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
			w = Math.max(1, (int) Math.round(img.getWidth() * scale));
			h = Math.max(1, (int) Math.round(img.getHeight() * scale));
		}
		BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return write(resized, "jpg");
	}

	/**
	 * PNG bytes of the image, null when it cannot be encoded.
	 */
	public static byte[] toByteArray(BufferedImage img) {
		if (img == null) return null;
		return write(img, "png");
	}

	public static BufferedImage getBufferedImage(File file) throws IOException {
		return ImageIO.read(file);
	}

	private static byte[] write(BufferedImage img, String format) {
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			if (!ImageIO.write(img, format, out)) return null;
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
