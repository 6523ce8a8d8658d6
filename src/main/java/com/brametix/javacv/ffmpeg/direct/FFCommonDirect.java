package com.brametix.javacv.ffmpeg.direct;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.bramp.ffmpeg.ProcessFunction;
import net.bramp.ffmpeg.RunProcessFunction;

/**
 * Runs the ffmpeg executable that JavaCV bundles with the arguments given, each one whole.
 */
public class FFCommonDirect {

	protected final ProcessFunction runFunc = new RunProcessFunction();

	protected final String path = FFMpegInstance.getFFMpegPath();

	/**
	 * The executable's path followed by the arguments.
	 */
	protected List<String> path(List<String> args) {
		return new ImmutableList.Builder<String>().add(path).addAll(args).build();
	}

	/**
	 * The process's output, with its error output joined in by RunProcessFunction.
	 */
	protected BufferedReader wrapInReader(Process p) {
		return new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
	}

	/**
	 * First line of "ffmpeg -version", e.g. "ffmpeg version 7.1.1 ...".
	 */
	public String version() throws IOException {
		Process p = runFunc.run(path(ImmutableList.of("-version")));
		try (BufferedReader r = wrapInReader(p)) {
			String version = r.readLine();
			while (r.readLine() != null) {
			}
			return version;
		} finally {
			p.destroy();
		}
	}
}
