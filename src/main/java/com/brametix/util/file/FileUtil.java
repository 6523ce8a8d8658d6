package com.brametix.util.file;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileUtil {

	static final List<String> MOVIE_EXT = Arrays.asList("mp4", "mkv", "avi", "wmv", "mov", "flv", "ts", "m4v", "mpg", "mpeg", "webm", "asf", "3gp");

	/**
	 * Extension without the dot, e.g. "mkv" for "/a/b.mkv"; empty when there is none.
	 */
	public static String getFileExt(String filePath) {
		return FilenameUtils.getExtension(filePath);
	}

	/**
	 * The path without its extension, e.g. "/a/b" for "/a/b.mkv".
	 */
	public static String getExceptExt(String filePath) {
		return FilenameUtils.removeExtension(filePath);
	}

	public static boolean isMovieFile(String fileName) {
		return MOVIE_EXT.contains(getFileExt(fileName).toLowerCase());
	}
}
