package com.brametix.resource;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 아이콘 이미지. Each image is made once, on the default display, from a PNG beside this class.
 */
public enum AMImages {
	Folder("folder.png"), Movie("movie.png");

	private final String fileName;
	private Image image = null;

	AMImages(String fileName) {
		this.fileName = fileName;
	}

	public synchronized Image getImage() {
		if (image == null || image.isDisposed()) {
			try (InputStream in = AMImages.class.getResourceAsStream(fileName)) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return image;
	}
}
