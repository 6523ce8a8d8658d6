/*
 * Two static helpers, each returning a new Mat: the byte path goes through OpenCV's decoder, the
 * image path through JavaCV's frame converters.
 */
package com.brametix.javacv.util;

import java.awt.image.BufferedImage;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.Mat;

/**
 * Encoded image bytes and BufferedImages to BGR Mats that own their pixels.
 */
public class JavaCVConverter {

	public static Mat toMat(byte[] imageData) {
		try (BytePointer data = new BytePointer(imageData)) {
			// The 1xN single-channel Mat only wraps the pointer's bytes; imdecode allocates its
			// own result, so closing the pointer afterwards leaves the returned Mat intact.
			return opencv_imgcodecs.imdecode(new Mat(1, imageData.length, opencv_core.CV_8UC1, data), opencv_imgcodecs.IMREAD_COLOR);
		}
	}

	public static Mat toMat(BufferedImage image) {
		try (Java2DFrameConverter java2dConverter = new Java2DFrameConverter();
				OpenCVFrameConverter.ToMat matConverter = new OpenCVFrameConverter.ToMat()) {
			// clone copies the pixels out before try-with-resources closes both converters.
			return matConverter.convert(java2dConverter.convert(image)).clone();
		}
	}
}
