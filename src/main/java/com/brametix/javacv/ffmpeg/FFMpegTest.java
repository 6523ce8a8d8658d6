/*
 * Manual entry point that runs the deprecated VideoMergeOperator on a fixed Windows list file and
 * output path without a progress monitor.
 */
package com.brametix.javacv.ffmpeg;

import com.brametix.javacv.ffmpeg.operator.deprecated.VideoMergeOperator;

import java.io.IOException;

public class FFMpegTest {

	public static void main(String[] args) {

		String inputPath = "D:\\[Down]\\ffmpeg_wrapper\\merge.txt";
		String outputPath = "D:\\[Down]\\bx";
		
		try {
			VideoMergeOperator op = new VideoMergeOperator ();
			op.videoMerge(inputPath, outputPath, null);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

}
