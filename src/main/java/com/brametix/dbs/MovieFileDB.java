package com.brametix.dbs;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.MovieFileEntity;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * 동영상 파일 정보 저장소: one JSON document a doc id, db/movie/{docId}.json under the app folder.
 */
public class MovieFileDB {

	public synchronized void updateMovieInfoByMovieFile(MovieFileEntity entity) throws IOException {
		File dir = new File(AppDirConfig.getInstance().getBaseDirPath(), "db/movie");
		dir.mkdirs();
		FileUtils.writeStringToFile(new File(dir, entity.getDocId() + ".json"), new Gson().toJson(entity), StandardCharsets.UTF_8);
	}
}
