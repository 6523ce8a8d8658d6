/*
 * Opens a desktop screen grab through FFmpeg's gdigrab input at 30 frames per second, then closes
 * it at once. Failures in start or close are only printed.
 */
package com.brametix.javacv.util;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

public class FFMpegUtil {
	public static void capture() {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber("desktop");
		grabber.setFormat("gdigrab");
		grabber.setFrameRate(30);

		try {
			grabber.start();

		} catch (FrameGrabber.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				grabber.close();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
		}
	}
}
