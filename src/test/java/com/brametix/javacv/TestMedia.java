package com.brametix.javacv;

import com.brametix.javacv.ffmpeg.FFMpegInstance;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes test video with the bundled ffmpeg: 25 fps, a keyframe every second, H.264 and AAC.
 */
public class TestMedia {

	/**
	 * source is a lavfi video source, e.g. "testsrc=size=320x240:rate=25"; extra are output
	 * options such as "-metadata", "title=T".
	 */
	public static File video(File file, int sec, String source, String... extra) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>(Arrays.asList(FFMpegInstance.getFFMpegPath(), "-y", "-v", "error",
				"-f", "lavfi", "-i", source + ",format=yuv420p", "-f", "lavfi", "-i", "sine=frequency=440",
				"-t", String.valueOf(sec), "-c:v", "libx264", "-preset", "ultrafast", "-g", "25", "-c:a", "aac"));
		cmd.addAll(Arrays.asList(extra));
		cmd.add(file.getAbsolutePath());
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !file.isFile()) {
			throw new IOException("ffmpeg could not make " + file);
		}
		return file;
	}

	public static File video(File file, int sec) throws IOException, InterruptedException {
		return video(file, sec, "testsrc=size=320x240:rate=25");
	}
}
