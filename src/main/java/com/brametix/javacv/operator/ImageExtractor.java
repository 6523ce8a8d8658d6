/*
 * Pulls still frames from a video file with an FFmpeg grabber, scales them to the requested size
 * and stores the bytes in TimelineEntity objects. Most overloads only fill in arguments for the
 * seven-argument getTimelineImage, which either spaces frames evenly by count or reads them at a
 * fixed interval in seconds. The other two methods take timestamps already stored on entities,
 * fill in the start and end images and return those same objects. Each call opens its own grabber
 * and closes and releases it in a finally block.
 */
package com.brametix.javacv.operator;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineGenerateType;
import com.brametix.javacv.util.JavaCVUtil;
import com.brametix.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public class ImageExtractor {
	
	static {
		// Runs once when the class loads, so the log level is set before any grabber is started.
		JavaCVUtil.setLogLevelQuiet();
	}
	
	
	/**
	 * Count mode, using the entity's doc id as the media id.
	 */
	public static List<TimelineEntity> getTimelineImage(MovieFileEntity mFile,long cnt,int width,int height) {
		return getTimelineImage(TimelineGenerateType.CNT,
											 mFile.getDocId(),
											 mFile.getFilePath(),
											 mFile.getMediaType(),
											 cnt,
											 width,
											 height);
	}
	
	/**
	 * With a count of 1 the step is a quarter of the duration, so frames come from about 1/4, 1/2
	 * and 3/4 of the way through. Only the first is kept, and null is returned when no frame
	 * decodes.
	 */
	public static TimelineEntity getTimelineImage(String filePath,String mediaType,int width,int height) {
		List<TimelineEntity> list= getTimelineImage(TimelineGenerateType.CNT,
				 									filePath,
				 									filePath,
				 									mediaType,
				 									1,
				 									width,
				 									height);
		if(!list.isEmpty()) {
			return list.get(0);
		}else {
			return null;
		}
		
	}
	
	public static List<TimelineEntity> getTimelineImage(String filePath,String mediaType,long cnt,int width,int height) {
		return getTimelineImage(TimelineGenerateType.CNT,
				 				filePath,
				 				filePath,
				 				mediaType,
				 				cnt,
				 				width,
				 				height);
	}
	
	public static List<TimelineEntity> getTimelineImage(TimelineGenerateType type,MovieFileEntity mFile,long secOrCnt,int width,int height) {
		return getTimelineImage(type,
								 mFile.getDocId(),
								 mFile.getFilePath(),
								 mFile.getMediaType(),
								 secOrCnt,
								 width,
								 height);
	}
	
	/**
	 * Times from the grabber are in microseconds. Nothing is thrown: a grabber exception is
	 * printed and whatever was collected so far is returned.
	 */
	public static List<TimelineEntity> getTimelineImage(TimelineGenerateType type,String mediaId,String filePath,String mediaType,long secOrCnt,int width,int height) {
		List<TimelineEntity> list = new ArrayList<TimelineEntity>();
		FFmpegFrameGrabber grabber= new FFmpegFrameGrabber(filePath);
		
		try(Java2DFrameConverter java2dFrameConverter = new Java2DFrameConverter()){
			grabber.start();
			long totalTime = grabber.getLengthInTime();
			int totalFrame = grabber.getLengthInFrames();
			// Rounds the frame rate to two decimals, so 29.97003 becomes 29.97.
			double fps = Math.round(grabber.getFrameRate()*100)/100.0;
			long unitTime=0;
			if(type==TimelineGenerateType.TIME) {
				// Converts seconds to microseconds. An interval at or past the end of the video
				// falls back to a quarter of the duration.
				unitTime = secOrCnt*1000*1000;
				if(unitTime >= totalTime) {
					unitTime = Math.round(totalTime / 4.0);
				}
			}else if(secOrCnt==1) {
				unitTime = Math.round(totalTime / 4.0);
			}else {
				// Frames are read at step, 2*step and so on, while still before the end. For a 100
				// s video and cnt 5 the step is 20 s, so frames come from 20, 40, 60 and 80 s:
				// four images.
				unitTime = Math.round(totalTime / (double)secOrCnt);
			}
			
			Frame frame =null;
			long readTime =unitTime;
			while (totalTime > readTime) {
				grabber.setTimestamp(readTime,true);
				
				frame = grabber.grabImage();
				readTime = readTime+unitTime;

				BufferedImage img = java2dFrameConverter.convert(frame);
				if (img != null) {
					
					byte[] imgData =ImageUtil.resizeImage(img,width,height,true);
					
					TimelineEntity entity = new TimelineEntity();
					
					entity.setMediaId(mediaId);
					entity.setMediaType(mediaType);
					entity.setFilePath(filePath);
					entity.setTotalFrame(totalFrame);
					entity.setFps(fps);
					entity.setThumbFrame(grabber.getFrameNumber());
					// Uses the timestamp of the frame actually decoded after the seek, converted
					// from microseconds to milliseconds, so it can differ from readTime.
					entity.setTimeMs(frame.timestamp/1000);
					entity.setImageData(imgData);
					
					list.add(entity);

				}
				
			}
			
		}catch (FFmpegFrameGrabber.Exception e) {
			e.printStackTrace();
		}finally {
			try {
				grabber.close();
				grabber.release();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	
	
	/**
	 * Fills the entities in place and returns the ones whose start frame decoded. Processing stops
	 * at the first entry whose start time is at or past the end, so any later entries are left
	 * out.
	 */
	public static List<TimelineEntity> getTimelineImage(String filePath,List<TimelineEntity> timelineList,int width,int height) {
		List<TimelineEntity> list = new ArrayList<TimelineEntity>();
		FFmpegFrameGrabber grabber= new FFmpegFrameGrabber(filePath);

		try(Java2DFrameConverter java2dFrameConverter = new Java2DFrameConverter()){
			grabber.start();
			long totalTime = grabber.getLengthInTime();
			int totalFrame = grabber.getLengthInFrames();
			double fps = Math.round(grabber.getFrameRate()*100)/100.0;
			
			Frame frame =null;
			long readTime=0;
			
			for(TimelineEntity tEntity : timelineList) {
				
				// Stored times are in milliseconds and the grabber works in microseconds.
				readTime = tEntity.getTimeMs()*1000;
				
				if(totalTime <= readTime) {
					break;
				}
				grabber.setTimestamp(readTime,true);
				
				frame = grabber.grabImage();
				BufferedImage img = java2dFrameConverter.convert(frame);
				
				if (img != null) {
					
					byte[] imgData =ImageUtil.resizeImage(img,width,height,true);
					
					tEntity.setTotalFrame(totalFrame);
					tEntity.setFps(fps);
					tEntity.setThumbFrame(grabber.getFrameNumber());
					tEntity.setImageData(imgData);
					tEntity.setFilePath(filePath);
					
					
					
					// An end image is grabbed only when an end time is set and falls before the
					// end of the video.
					if(tEntity.getTimeMsEnd()>0) {
						
						readTime = tEntity.getTimeMsEnd()*1000;
						
						if(totalTime > readTime) {
							grabber.setTimestamp(readTime,true);
							
							frame = grabber.grabImage();
							BufferedImage imgEnd = java2dFrameConverter.convert(frame);
							if(imgEnd !=null) {
								byte[] imageDataEnd =ImageUtil.resizeImage(imgEnd,width,height,true);
								tEntity.setImageDataEnd(imageDataEnd);
							}
						}
					}
					
					
					list.add(tEntity);

				}
				
			}
			
		}catch (FFmpegFrameGrabber.Exception e) {
			e.printStackTrace();
		}finally {
			try {
				grabber.close();
				grabber.release();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}
	
	
	/**
	 * Only fills images that are still missing, so a repeat call does no extra decoding. A start
	 * time of 0 is never extracted.
	 */
	public static TimelineEntity extractTimelineImage(String filePath,TimelineEntity timelineEntity,int width,int height) {

		timelineEntity.setFilePath(filePath);
		FFmpegFrameGrabber grabber= new FFmpegFrameGrabber(filePath);

		try(Java2DFrameConverter java2dFrameConverter = new Java2DFrameConverter()){
			grabber.start();
			long totalTime = grabber.getLengthInTime();
			
			
			Frame frame =null;
			long readTime=0;
			
			if(timelineEntity.getTimeMs()>0 && timelineEntity.getImageData()==null) {
				
				readTime = timelineEntity.getTimeMs()*1000;
				
				if(totalTime <= readTime) {
					// Returning early still runs the finally block, so the grabber is closed.
					return timelineEntity;
				}
				grabber.setTimestamp(readTime,true);
				
				frame = grabber.grabImage();
				BufferedImage img = java2dFrameConverter.convert(frame);
				if (img != null) {
					byte[] imgData =ImageUtil.resizeImage(img,width,height,true);
					timelineEntity.setImageData(imgData);
				}
			
			}
			if(timelineEntity.getTimeMsEnd()>0 && timelineEntity.getImageDataEnd()==null) {
				readTime = timelineEntity.getTimeMsEnd()*1000;
				
				if(totalTime > readTime) {
					grabber.setTimestamp(readTime,true);
					
					frame = grabber.grabImage();
					BufferedImage img = java2dFrameConverter.convert(frame);
					if (img != null) {
						byte[] imageDataEnd =ImageUtil.resizeImage(img,width,height,true);
						timelineEntity.setImageDataEnd(imageDataEnd);
					}
				}
			}
				
			
		}catch (FFmpegFrameGrabber.Exception e) {
			e.printStackTrace();
		}finally {
			try {
				grabber.close();
				grabber.release();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
		}

		return timelineEntity;
	}
	
	

	
}
