package com.brametix.config;

import com.brametix.entity.MovieFileEntity;

import java.io.File;

/**
 * 앱 폴더. The base folder is the system property brametix.home, by default .brametix in the
 * user's home; each folder is made when it is asked for.
 */
public class AppDirConfig {

	public static final String HOME_PROPERTY = "brametix.home";

	private static AppDirConfig instance = null;

	public static AppDirConfig getInstance() {
		if (instance == null) {
			instance = new AppDirConfig();
		}
		return instance;
	}

	public String getBaseDirPath() {
		String home = System.getProperty(HOME_PROPERTY, new File(System.getProperty("user.home"), ".brametix").getPath());
		return getDirPath(new File(home));
	}

	public String getTempDirPath() {
		return getDirPath(new File(getBaseDirPath(), "temp"));
	}

	public String getModelDirPath() {
		return getDirPath(new File(getBaseDirPath(), "model"));
	}

	/**
	 * 동영상 썸네일 클립 경로 : thumb/{docId}.mp4
	 */
	public String getMovieThumbFilePath(MovieFileEntity entity) {
		String thumbDir = getDirPath(new File(getBaseDirPath(), "thumb"));
		return new File(thumbDir, entity.getDocId() + ".mp4").getAbsolutePath();
	}

	private String getDirPath(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
