/*
 * Builds ffmpeg argument lists for thumbnails, clips, merges and conversions, and runs each one
 * synchronously through run, using the process function and path helper inherited from
 * FFCommonDirect. run reads the process output to its end and waits for the exit status. It turns
 * a non-zero status or an interruption into an IOException and destroys the process in every case.
 * The patterns match fields of ffmpeg's text output: a year-month-day date, a frame size, a
 * whole-second duration and a codec name.
 */
package com.brametix.javacv.ffmpeg.direct;

import com.brametix.util.benchmark.BenchmarkTimer;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.bramp.ffmpeg.FFmpegUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FFMpegDirect extends FFCommonDirect {

	private static final Logger logger = LoggerFactory.getLogger(FFMpegDirect.class);

	static final Pattern CREATION_TIME_REGEX = Pattern.compile("[0-9]{4}(-)[0-9]{1,2}(-)[0-9]{1,2}");
	/**
	 * Matches sizes such as 1920x1080, with three or four digits on each side.
	 */
	static final Pattern SCREEN_REGEX = Pattern.compile("[0-9]{3,4}(x)[0-9]{3,4}");
	/**
	 * Matches text such as "Duration: 00:01:23" and stops before any fractional seconds.
	 */
	static final Pattern DURATION_REGEX = Pattern.compile("(Duration:)(\\s)[0-9]{1,2}(:)[0-9]{1,2}(:)[0-9]{1,2}");
	/**
	 * Needs whitespace after the codec name, e.g. "Video: h264 " matches.
	 */
	static final Pattern VIDEO_REGEX = Pattern.compile("(Video:)(\\s)[0-9a-zA-Z]{2,10}(\\s)");
	static final Pattern AUDIO_REGEX = Pattern.compile("(Audio:)(\\s)[0-9a-zA-Z]{2,10}(\\s)");

	public void run(List<String> args) throws IOException {
		run(args, null);
	}

	public void run(List<String> args, IProgressMonitor monitor) throws IOException {

		BenchmarkTimer bm = new BenchmarkTimer();
		bm.start();

		Process p = runFunc.run(path(args));
		// Checked only when assertions are enabled with -ea.
		assert (p != null);
		try {
			BufferedReader r = wrapInReader(p);
			String line;
			// drain the process output so it does not block
			while ((line = r.readLine()) != null) {
			}
			CharStreams.copy(r, CharStreams.nullWriter());
			// a non-zero exit status means ffmpeg failed, e.g. a missing input
			if (p.waitFor() != 0) {
				throw new IOException("ffmpeg exit status " + p.exitValue() + " : " + args);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} finally {
			// Runs after success as well as failure, so a process still running when an exception
			// was thrown is ended.
			p.destroy();
		}

		// Reached only on success, because any exception above skips the timing log.
		bm.stop();
		if (logger.isDebugEnabled()) {
			logger.debug("run(List<String>) - end (ms): " + bm.getMilliseconds());
		}

	}

	/**
	 * [API] create image thumb
	 *
	 * @param movieFilePath - 원본 비디오 파일 경로
	 * @param newThumbFilePath - 생성할 이미지 썸네일 파일 경로
	 * @param startTimeSec - 생성할 썸네일 시작 위치 : 초 단위
	 * @param width - 썸네일 가로 사이즈
	 * @param height - 썸네일 세로 사이즈
	 * @throws IOException
	 */
	/*
		-y : 이미 존재하는 파일에 덮어쓰기
	*/
	public void createImageThumb(String movieFilePath, String newThumbFilePath, int startTimeSec, int width, int height)
			throws IOException {

		// For example, 75 seconds becomes the timecode 00:01:15.
		String startTimeStr = FFmpegUtils.toTimecode(startTimeSec, TimeUnit.SECONDS);
		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();
		args.add("-y");
		// Placed before -i, so ffmpeg seeks in the input before decoding.
		args.add("-ss", startTimeStr);
		args.add("-i", movieFilePath);
		// The backslash escapes the comma inside the filter. Only I-frames pass, so the thumbnail
		// is the first keyframe from the start time on.
		args.add("-vf", "select=eq(pict_type\\,I)");
		args.add("-vframes", "1");
		// Forces exactly width x height, e.g. 320x180, whatever the source aspect ratio.
		args.add("-s", width + "x" + height);
		args.add(newThumbFilePath);
		run(args.build());
	}

	// videomerge
	public void mergeVideo( String inputPath, String outputPath)
			throws IOException {

		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();
		// inputPath must be a concat list file like the one FFmpegOp.createMergeInputTextFile
		// writes. -safe 0 lets that list hold absolute paths.
		args.add("-safe", "0");
		args.add("-f", "concat");
		args.add("-i", inputPath);
		args.add("-c", "copy");
		args.add(outputPath);
		run(args.build());
	}	
	

	@Deprecated
	/**
	 * Extract up to 5 scene-change frames as images
	 *
	 * @throws IOException
	 * @deprecated
	 */
	public void createImageThumbMulti(String movieFilePath, String newThumbFilePath, int startTimeSec, int width,
			int height) throws IOException {

		String startTimeStr = FFmpegUtils.toTimecode(startTimeSec, TimeUnit.SECONDS);
		
		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();
		args.add("-y");
		args.add("-ss", startTimeStr);
		args.add("-i", movieFilePath);
		// Passes only frames whose scene-change score is above 0.4, and -frames:v caps the output
		// at 5 of them.
		args.add("-vf", "select=gt(scene\\,0.4)");
		args.add("-frames:v", "5");
		args.add("-vsync", "vfr");  // Drop duplicated frames Video Sync Method	
		args.add("-s", width + "x" + height);
		args.add(newThumbFilePath);
		run(args.build());		
	}

	// [API]
	public void createMovieThumb(String movieFilePath, String newThumbFilePath, long startTimeSec, long durationSec,
			int width, int height) throws IOException {

		String startTimeStr = FFmpegUtils.toTimecode(startTimeSec, TimeUnit.SECONDS);

		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();
		args.add("-y");
		args.add("-ss", startTimeStr);
		// Placed before -i, so it limits how many seconds of input are read. The clip is then
		// re-encoded to H.264 video and AAC audio.
		args.add("-t", String.valueOf(durationSec));
		args.add("-i", movieFilePath);
		args.add("-vcodec", "libx264");
		args.add("-acodec", "aac");
		args.add("-s", width + "x" + height);
		args.add(newThumbFilePath);
		run(args.build());
	}

	// [API]
	public void cutVideo(String movieFilePath, String cutFilePath, int startTimeSec, int endTimeSec) throws IOException {

		String startTimeStr = FFmpegUtils.toTimecode(startTimeSec, TimeUnit.SECONDS);
		String endTimeStr = FFmpegUtils.toTimecode(endTimeSec, TimeUnit.SECONDS);

		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();
		// Both times come before -i, so they are positions in the input. With -c copy there is no
		// re-encode, so cuts fall on what the copied streams allow.
		args.add("-ss", startTimeStr);
		args.add("-to", endTimeStr);
		args.add("-i", movieFilePath);
		args.add("-c", "copy");
		// Allows experimental codecs to be used for the copied output.
		args.add("-strict", "-2");
		args.add(cutFilePath);
		run(args.build());
	}

	// [API] Movie convert
	public void convertVideo(String movieFilePath, String convertFilePath) throws IOException {

		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();
		// With no codec options, ffmpeg picks the output format and codecs from the extension of
		// convertFilePath.
		args.add("-i", movieFilePath);
		args.add(convertFilePath);
		run(args.build());
	}

	/**
	 * Manual check that prints the ffmpeg version from the inherited version() and the elapsed
	 * milliseconds.
	 */
	public static void main(String[] args) {

		BenchmarkTimer bm = new BenchmarkTimer();
		bm.start();

		try {
			FFMpegDirect ffmpeg = new FFMpegDirect();

			String version = ffmpeg.version();
			System.out.println("version:" + version);

		} catch (Exception e) {
			e.printStackTrace();
		}

		bm.stop();
		System.out.println(bm.getMilliseconds() + " ms - end");

	}

}
