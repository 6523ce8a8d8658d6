/*
 * Static helpers for video timing and frames. They convert between frame numbers, microsecond
 * timestamps and HH:mm:ss strings, and switch FFmpeg's global log level. They copy a grabber's
 * stream settings onto an H.264 recorder, and turn an OpenCV Mat into an image for display.
 */
package com.brametix.javacv.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.CanvasFrame;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.Mat;

public class JavaCVUtil {

	public static Pattern TIME_PTN = Pattern.compile("([0-9]{1,2})(:)([0-9]{1,2})(:)([0-9]{1,2})");

	public static long frameToTimestamp(long frameNumber, double frameRate) {
		// Multiplying before dividing keeps precision, so frame 30 at 25 fps gives 1,200,000
		// microseconds.
		return Math.round((frameNumber * 1000000L) / frameRate);
	}

	public static String toTimeStr(long microTimeStamp) {
		long milliTimeStamp = microTimeStamp / 1000;
		Date date = new Date(milliTimeStamp);
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// UTC keeps the local offset out of the result, so 3,725,000,000 microseconds prints
		// 01:02:05. Durations of a day or more wrap back to 00 hours.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
	}

	public static long toMicroTime(String timeStr) {
		// Stays -1 when no H:M:S pattern appears anywhere in the string.
		long microTime = -1;

		Matcher m = TIME_PTN.matcher(timeStr);
		// find matches a substring, so text around the time is ignored. Groups 2 and 4 are the
		// colons.
		if (m.find()) {
			long hh = Integer.parseInt(m.group(1));
			long mm = Integer.parseInt(m.group(3));
			long ss = Integer.parseInt(m.group(5));

			// For 1:02:03 this gives 3,723,000,000 microseconds. Fields are not range-checked, so
			// 0:99:00 is accepted.
			microTime = (hh * 60 * 60 * 1000000L) + (mm * 60 * 1000000L) + (ss * 1000000L);
		}

		return microTime;
	}

	public static String frameNoToTimeStr(long frameNo, double frameRate) {
		// Truncates to whole seconds: frame 95 at 30 fps is about 3.17 s, giving 00:00:03. Hours
		// wrap at 24.
		long time = (long) (frameNo / frameRate);
		long second = time % 60;
		long minute = (time / 60) % 60;
		long hour = (time / 3600) % 24;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	public static int timeToFrameNo(long microTime, double frameRate) {
		// Keeps the sub-second time, so 2,500,000 at 10 fps gives 25 frames.
		double sec = microTime / 1000000.0;
		return (int) Math.round(frameRate * sec);
	}

	public static void setLogLevelQuiet() {
		avutil.av_log_set_level(avutil.AV_LOG_QUIET);
	}

	public static void setLogLevelDebug() {
		avutil.av_log_set_level(avutil.AV_LOG_DEBUG);
	}

	public static void setLogLevelError() {
		avutil.av_log_set_level(avutil.AV_LOG_ERROR);
	}

	public static void initializeEncoder(FFmpegFrameGrabber grabber, FFmpegFrameRecorder recorder) {
		// The video settings are fixed: libx264 with four threads, main profile and level 4.
		// Rates, bitrates and the audio codec are taken from the grabber.
		recorder.setVideoCodecName("libx264");
		recorder.setFrameRate(grabber.getFrameRate());
		recorder.setVideoBitrate(grabber.getVideoBitrate());
		recorder.setVideoOption("threads", "4");
		recorder.setVideoOption("profile", "main");
		recorder.setVideoOption("level", "4");
		recorder.setSampleRate(grabber.getSampleRate());
		recorder.setAudioBitrate(grabber.getAudioBitrate());
		recorder.setAudioCodec(grabber.getAudioCodec());
	}

	/**
	 * Converts an OpenCV Mat to a BufferedImage by way of a Frame.
	 */
	public static BufferedImage toBufferedImage(Mat mat) {
		// Both converters and the intermediate Frame are closed on return, and only the
		// BufferedImage leaves the method.
		try (OpenCVFrameConverter.ToMat matConverter = new OpenCVFrameConverter.ToMat();) {
			try (Frame frame = matConverter.convert(mat);) {
				// From OpenCV Mat to Frame
				try (Java2DFrameConverter java2dConverter = new Java2DFrameConverter();) {
					// From Frame to BufferedImage
					return java2dConverter.convert(frame);
				}
			}
		}
	}

	public static void show(Mat mat, String title) {
		BufferedImage image = toBufferedImage(mat);
		show(image, title);
	}

	public static void show(BufferedImage image, String title) {
		// The 1.0 argument is the display gamma, so pixel values are shown unadjusted.
		CanvasFrame canvas = new CanvasFrame(title, 1.0);
		// Closing any such window ends the whole application, not just that window.
		canvas.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		canvas.showImage(image);
	}

	public void save(File file, Mat image) {
		// OpenCV picks the output format from the file extension.
		opencv_imgcodecs.imwrite(file.getAbsolutePath(), image);
	}

	public static void main(String[] args) {
		// 2,147,483,647 microseconds is about 2147.48 s, which at 23.2 fps rounds to 49,822
		// frames.
		long frameNo = timeToFrameNo(2147483647, 23.2);
		System.out.println(frameNo);

		// Prints 2167483647, which is above Integer.MAX_VALUE but fits because Math.round returns
		// a long here.
		long currentTime = Math.round(2.167483647E9);
		System.out.println(currentTime);
	}
}
