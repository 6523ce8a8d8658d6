package com.brametix.javacv.test;

import org.bytedeco.javacv.CanvasFrame;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class Ex1ReadVideoSequenceJ {

	@SuppressWarnings({ "deprecation", "resource" })
	public static void main(String args[]) throws FrameGrabber.Exception, InterruptedException {

		String filePath = "E:\\[Movie-cut]\\Ero_cut\\The.Treacherous.2015.1080p.BluRay.x264-WiKi.CUT.0908-1101_all.mp4";

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(filePath);

		// Here we just start the FrameGrabber so that we can find out what
		// kind of video we have
		grabber.start();

		// Generate a canvasframe to display the video
		CanvasFrame mainframe = new CanvasFrame("Extracted Frame", 1.0);
		mainframe.setCanvasSize(grabber.getImageWidth(), grabber.getImageHeight());
		// Closing the window ends the whole JVM, not only this loop.
		mainframe.setDefaultCloseOperation(CanvasFrame.EXIT_ON_CLOSE);

		Frame grabbed_frame;
		// Set the delay according to the framerate
		long ms_delay = Math.round(1000.0 / grabber.getFrameRate());
		// Continue till there all no more frames or the frame is closed
		while ((grabbed_frame = grabber.grabImage()) != null && mainframe.isVisible()) {

			mainframe.showImage(grabbed_frame);
			Thread.sleep(ms_delay);
		}

		// Frees the native decoder resources held since start.
		grabber.release();

	}
}
