/*
 * Gathers the face and thumbnail operators and the ffmpeg helpers behind one lazily created
 * instance, so callers reach frame extraction, face lists and movie thumbnails through a single
 * object. Most methods build a fresh FaceGenderOperator for each call and pass its result straight
 * back. Thumbnail sizes come from fixed values rather than from the caller. The method that writes
 * to disk first fills in a missing video length by probing the file, saves it to the movie
 * database when needed, then has ffmpeg write the thumbnail from a computed start point.
 */
package com.brametix.javacv.service;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.entity.FaceEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.javacv.ffmpeg.direct.FFMpegDirect;
import com.brametix.javacv.ffmpeg.operator.VideoInfoManager;
import com.brametix.javacv.operator.FaceGenderOperator;
import com.brametix.javacv.operator.ImageExtractor;
import com.brametix.javacv.type.FaceDetectType;
import com.brametix.model.type.MediaType;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaCVService {
	private static final Logger logger = LoggerFactory.getLogger(JavaCVService.class);

	/**
	 * Output width and height passed to the ffmpeg thumbnail step in createMovieThumb_Deprecated;
	 * they are public and non-final, so any caller can change them for every later call.
	 */
	public static int THUMB_TIMELINE_WIDTH = 350;
	public static int THUMB_TIMELINE_HEIGHT = 300;
	
	public static long TIMELINE_EXTRACT_SEC = 120;	
	/**
	 * Duration value passed along with the start time to the ffmpeg thumbnail step.
	 */
	public static int  VIDEO_THUMB_DURATION = 30; 
		
	private static JavaCVService instance = null;
	/**
	 * The first call creates the instance and loads the OpenCV native library; later calls return
	 * the same object without loading again.
	 */
	public static JavaCVService getInstance() {
		if (instance == null) {
			instance = new JavaCVService();
			Loader.load(opencv_java.class);
		}
		return instance;
	}
	
	@Deprecated
	public TimelineEntity getThumbnail(MovieFileEntity mFile, int width, int height) {
		
		// Asks for one timeline image at the given size and returns the first, or null when the
		// extractor returns none.
		List<TimelineEntity> list = ImageExtractor.getTimelineImage(mFile, 1L, width, height);
		if (list.isEmpty()) return null;
		
		return list.get(0);
	}

	public List<FaceEntity> getFaceListByRandom(String movieFilePath) {
		FaceGenderOperator processer = new FaceGenderOperator();
		// Passes 15 as the count to the operator's random face pick.
		return processer.getFaceRandomImage(movieFilePath, 15);
	}	

	public List<FaceEntity> getFaceList(byte[] imageData) {
		FaceGenderOperator processer = new FaceGenderOperator();
		return processer.getFaceList(imageData);
	}	
	
	public List<TimelineEntity> getImageThumb(
			MediaType mediaType, 
			String movieFilePath,
			FaceDetectType detectedType, 
			int cnt) {
		
		FaceGenderOperator processer = new FaceGenderOperator();
		// The size is always the MovieFile thumb size, whatever media type the caller passes.
		return processer.getThumbImage(detectedType, movieFilePath, cnt,
				ImageUtil.ImageThumbType.MovieFile.getWidth(),
				ImageUtil.ImageThumbType.MovieFile.getHeight());
	}	
	
	@Deprecated
	public String createMovieThumb_Deprecated(
			MovieFileEntity entity
			) {
		
		// Every early exit and every caught failure returns an empty string, so only a non-empty
		// result means this call wrote a thumbnail; an already existing thumbnail file also yields
		// empty.
		if (entity==null || entity.isVirtual()) return "";  
		
		String thumbFilePath = AppDirConfig.getInstance().getMovieThumbFilePath(entity);  
		
		try {
			String movieFilePath = entity.getFilePath();
			
			if (Utils.isEmpty(movieFilePath)) return "";
			
			File thumbFile = new File(thumbFilePath);
			if (thumbFile.exists()) return "";
			
			FFMpegInstance.getFFMpeg();
			
			long duration = entity.getVideoLengthFile().intValue();
			
			// A stored length of zero triggers a probe of the file; the probed values are saved to
			// the database only when settingVideoInfo reports a change.
			if (duration == 0) {
				VideoInfoEntity videoInfo = VideoInfoManager.getVideoInfo(movieFilePath);
				duration = videoInfo.getVideoLengthFile();							
				boolean reqUpdate = VideoInfoManager.settingVideoInfo(entity, videoInfo);					
				if (reqUpdate) { 		
					logger.debug("video info update : "+videoInfo.toString());
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				}
			}				
			
			long startTime = 0;
			// Short videos start at the beginning and longer ones at the midpoint: a length of 600
			// gives a start of 300, while 90 gives 0.
			if (duration < 120) startTime = 0;
			else { startTime = (duration / 2); }
			new FFMpegDirect().createMovieThumb(movieFilePath, thumbFilePath, startTime, VIDEO_THUMB_DURATION, THUMB_TIMELINE_WIDTH, THUMB_TIMELINE_HEIGHT);
		}catch (Exception e) {
			logger.error(e.getMessage());
			return "";
		}
		return thumbFilePath;
	}	
	
}
