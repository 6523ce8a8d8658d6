/*
 * Lazily creates and caches one FFmpeg wrapper and one FFprobe wrapper over the executables that
 * the JavaCPP Loader resolves, and also caches the ffmpeg path for callers that build commands
 * themselves. The cached FFmpeg records every process it starts in currentProcess, so progress
 * code can find and destroy the running ffmpeg when the user cancels.
 */
package com.brametix.javacv.ffmpeg;

import com.brametix.util.Utils;

import java.io.IOException;
import java.util.List;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.RunProcessFunction;

import org.bytedeco.javacpp.Loader;

public class FFMpegInstance {

	static String FFMPEG_PATH = "";
	static FFmpeg ffmpeg = null;
	static FFprobe ffprobe = null;
	/**
	 * The last process the cached FFmpeg started, so a cancel can end it.
	 */
	static volatile Process currentProcess = null;

	public static FFmpeg getFFMpeg() throws IOException {
		if (ffmpeg == null) {
			String path = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
			ffmpeg = new FFmpeg(path, new RunProcessFunction() {
				@Override
				public Process run(List<String> args) throws IOException {
					// Stored before returning, so a listener called while this job runs sees this
					// process and not an earlier one.
					currentProcess = super.run(args);
					return currentProcess;
				}
			});
		}
		return ffmpeg;
	}

	public static Process getCurrentProcess() {
		return currentProcess;
	}

	public static String getFFMpegPath() {
		if (Utils.isEmpty(FFMPEG_PATH)) {
			FFMPEG_PATH = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
		}
		return FFMPEG_PATH;
	}

	public static FFprobe getFFprobe() throws IOException {
		if (ffprobe == null) {
			String path = Loader.load(org.bytedeco.ffmpeg.ffprobe.class);
			ffprobe = new FFprobe(path);
		}
		return ffprobe;
	}	

}
