/*
 * Samples frames from a video with FFmpegFrameGrabber and finds faces with an OpenCV DNN detector
 * fed 300x300 images, optionally classifying each face's gender with a second network.
 * getThumbImage returns evenly spaced thumbnails, or frames that hold wanted faces, while
 * getFaceRandomImage gathers face crops from randomly spaced frames; both hand each frame to
 * getFaceList or getFaceGenderList. The nets load lazily through DNNModelHelper and stay on the
 * instance with the two frame converters, and every grabber is stopped and closed in a finally
 * block.
 */
package com.brametix.javacv.operator;

import com.brametix.javacv.entity.FaceEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.model.DNNModelHelper;
import com.brametix.javacv.type.FaceDetectType;
import com.brametix.javacv.type.GenderType;
import com.brametix.javacv.util.JavaCVConverter;
import com.brametix.javacv.util.JavaCVUtil;
import com.brametix.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.indexer.FloatIndexer;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_dnn;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Point;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_dnn.Net;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaceGenderOperator {
	
	private static final Logger logger = LoggerFactory.getLogger(FaceGenderOperator.class);
	
	public static final String[] AGE_LIST = new String[] { "(0, 2)", "(4, 6)", "(8, 12)", "(15, 20)", "(25, 32)", "(38, 43)", "(48, 53)", "(60, 100)" };
	public static final String[] GENDER_LIST = new String[] { "남자", "여자" };
	
	static final double[] FACE_MEAN = new double[] { 104.0, 117.0, 123.0 };
	/**
	 * Per-channel means subtracted from a face crop in genderDetect before the gender net sees it.
	 */
	static final double[] GENDER_SCALAR = new double[] { 78.4263377603, 87.7689143744, 114.895847746 };
	
	public static int THUMB_TIMELINE_WIDTH = 450;
	public static int THUMB_TIMELINE_HEIGHT = 337;
	

	private OpenCVFrameConverter.ToMat converterToMat = new OpenCVFrameConverter.ToMat();
	private Java2DFrameConverter java2DConverter = new Java2DFrameConverter();
	private Net faceNet;
	private Net genderNet;
	
	public FaceGenderOperator() {
		JavaCVUtil.setLogLevelError();
	}
	
	/**
	 * FaceDetectType.None samples no faces, so it loads no network; every other type loads both.
	 */
	private void initFaceAndGenderNet(FaceDetectType detectType) {
		if(detectType != FaceDetectType.None) {
			loadFaceNet();
			loadGenderNet();
		}
	}
	
	/**
	 * The first load can block while DNNModelHelper downloads a missing model file through the SWT
	 * display thread.
	 */
	private void loadFaceNet() {
		if(faceNet == null) {
			faceNet = DNNModelHelper.getNetForFace();
		}
	}
	
	private void loadGenderNet() {
		if(genderNet == null) {
			genderNet = DNNModelHelper.getNetForGender();
		}
	}


	/**
	 * Seeks to frames a fixed step apart, with times in microseconds as the grabber reports them.
	 * For None the step is length/(cnt+1), or length/4 when cnt is 1: a 120 s video with cnt 3
	 * gives a 30 s step and frames near 30, 60 and 90 s. For Female and MaleOrFemale the step is
	 * length/15. Any other type returns an empty list after the grabber is closed.
	 */
	public List<TimelineEntity> getThumbImage(FaceDetectType type, String movieFilePath, int cnt, int width, int height){

		initFaceAndGenderNet(type);
		
		List<TimelineEntity> list = new ArrayList<>();
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(movieFilePath);
		try {
			grabber.start();
			long totalTime = grabber.getLengthInTime();
			int totalFrame = grabber.getLengthInFrames();
			double fps = Math.round(grabber.getFrameRate() * 100) / 100.0;
			long unitTime = 0;
			if(type == FaceDetectType.None) {
				if(cnt == 1) {
					unitTime = Math.round(totalTime/4.0);
				}else {
					unitTime = Math.round(totalTime / (double)(cnt+1));
				}
			}else if(type == FaceDetectType.Female || type == FaceDetectType.MaleOrFemale) {
				unitTime = Math.round(totalTime/15.0);
			}else {
				return list;
			}
			// Keeps the step shorter than the video, e.g. cnt 0 gives length/1, cut here to
			// length/5.
			if(unitTime >= totalTime) {
				unitTime = Math.round(totalTime / 5.0);
			}
			
			Frame frame = null;
			long time = 1;
			int catchCnt = 0;
			if(type == FaceDetectType.None) {
				long sTime = -1;
				while (totalTime > time) {
					if (catchCnt >= cnt) {
						break;
					}
					time += unitTime;
					grabber.setTimestamp(time, true);
					frame = grabber.grabImage();
					// A null frame counts nothing, but time has already moved on, so the loop
					// still ends at the video's length.
					if(frame == null) continue;
					// Landing on the same timestamp as the last grab means the seek made no
					// progress; stopping here keeps the loop from returning copies of one frame.
					if (sTime == frame.timestamp) {
						logger.error("setTimestamp Error : time loop - " + movieFilePath);
						break;
					}
					sTime = frame.timestamp;
					BufferedImage img = java2DConverter.convert(frame);
					byte[] imgData = ImageUtil.resizeImage(img, width, height, true);
					// The next pass also adds the step, so the following seek lands one step plus
					// one second later.
					if(imgData == null) {
						// 1초 뒤로 당기면서 이미지 얻어오기
						time += 1000000;
						continue;
					}
					TimelineEntity entity = new TimelineEntity();
					entity.setTotalFrame(totalFrame);
					entity.setFps(fps);
					entity.setThumbFrame(grabber.getFrameNumber());
					entity.setTimeMs(frame.timestamp/1_000L);
					entity.setImageData(imgData);
					list.add(entity);
					catchCnt++;
				}
			}else {
				// The face branch makes at most 26 seeks and counts frames, not faces, against
				// cnt.
				int timeLoop = 0;
				TimelineEntity altNoneEntity = null;
				time=1;
				grabber.setTimestamp(time);
				long sTime = -1;
				while(timeLoop <= 25) {
					timeLoop++;
					if(catchCnt >= cnt) break;
					time+=unitTime;
					// Passing the end wraps to step plus 5 s, so a second pass hits new frames:
					// with a 150 s video and a 10 s step the seeks run near 10 to 140 s, then 15,
					// 25 and on.
					if(totalTime <= time) {
						time = unitTime+5_000_000L;
					}
					grabber.setTimestamp(time, true);
					frame = grabber.grabImage();
					if(frame == null) continue;
					if (sTime == frame.timestamp) {
						logger.error("setTimestamp Error : time loop - " + movieFilePath);
						break;
					}
					sTime = frame.timestamp;
					TimelineEntity entity = new TimelineEntity();
					entity.setTotalFrame(totalFrame);
					entity.setFps((float)fps);
					entity.setThumbFrame(grabber.getFrameNumber());
					List<FaceEntity> faceList = getFaceGenderList(converterToMat.convert(frame));
					boolean isFemale = faceList.stream().anyMatch(fe -> fe.getGenderType() == GenderType.Female);
					boolean isMale = faceList.stream().anyMatch(fe -> fe.getGenderType() == GenderType.Male);
					// The first decoded frame becomes the fallback. entity is then the same
					// object, so if it also matches it is added once, and the fallback below is
					// skipped because the list is not empty.
					if(altNoneEntity == null) {
						BufferedImage img = java2DConverter.convert(frame);
						byte[] imgData = ImageUtil.resizeImage(img, width, height, true);
						entity.setImageData(imgData);
						altNoneEntity = entity;
					}
					// Female needs at least one face classified female; MaleOrFemale takes a frame
					// with any classified face.
					if (type == FaceDetectType.Female) {
						if (isFemale) {
							BufferedImage img = java2DConverter.convert(frame);
							byte[] imgData = ImageUtil.resizeImage(img, width, height, true);
							entity.setImageData(imgData);
							if (imgData != null) {
								list.add(entity);
								catchCnt++;
							}
						}
					}else if (type == FaceDetectType.MaleOrFemale) {
						if (isFemale || isMale) {
							BufferedImage img = java2DConverter.convert(frame);
							byte[] imgData = ImageUtil.resizeImage(img, width, height, true);
							entity.setImageData(imgData);
							if (imgData != null) {
								list.add(entity);
								catchCnt++;
							}
						}
					}
				}
				
				if(list.isEmpty() && altNoneEntity != null) {
					list.add(altNoneEntity);
				}
			}
			
		} catch (FFmpegFrameGrabber.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				grabber.stop();
				grabber.close();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
		
		return list;

	}

	
	/**
	 * Collects face crops from frames at random steps. It stops after 31 samples or once at least
	 * cnt faces are found. A single frame can push the count past cnt.
	 */
	public List<FaceEntity> getFaceRandomImage(String movieFilePath, int cnt){
		
		loadFaceNet();
		
		List<FaceEntity> list = new ArrayList<>();
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(movieFilePath);
		
		try {
			grabber.start();

			long totalTime = grabber.getLengthInTime();
			int totalFrame = grabber.getLengthInFrames();
			double fps = Math.round(grabber.getFrameRate() * 100) / 100.0;

			Frame frame = null;
			
			// Random Time Frame Image
			long unitBaseTime = Math.round(totalTime/40L);
			// Each step is drawn from [base, 2·base), where base is a 40th of the length: a 40 min
			// video gives steps of 60 to 120 s. A video under 40 µs gives a base of 0, so every
			// seek hits time 0 and the repeat-timestamp check ends the loop after one frame.
			long randTime =  (long)(Math.random() * unitBaseTime);
			long unitTime = unitBaseTime + randTime;
			long reTime = unitTime;
			
			
			int timeLoop = 0;
			int catchCnt = 0;
			long sTime = -1;
			while(timeLoop <= 30) {
				timeLoop++;
				if(catchCnt >= cnt) break;
				// Once the next seek would pass the end, a new random step is drawn and sampling
				// restarts one step from the start.
				if(totalTime <= reTime) {
					unitTime = unitBaseTime + (long)(Math.random() * unitBaseTime);
					reTime = unitTime;
				}
				
				grabber.setTimestamp(reTime, true);
				reTime+=unitTime;
				
				frame = grabber.grabImage();
				if(frame == null) continue;
				if (sTime == frame.timestamp) {
					logger.error("setTimestamp Error : time loop - " + movieFilePath);
					break;
				}
				sTime = frame.timestamp;
				List<FaceEntity> faceList = getFaceList(converterToMat.convert(frame));
				if(!faceList.isEmpty()) {
					catchCnt += faceList.size();
					list.addAll(faceList);
				}
			}
		} catch (FFmpegFrameGrabber.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				grabber.stop();
				grabber.close();
				grabber.release();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
		
		return list;
	}
	
	
	public List<FaceEntity> getFaceList(byte[] imageData){
		loadFaceNet();
		Mat mat = JavaCVConverter.toMat(imageData);
		return getFaceList(mat);
	}
	
	/**
	 * Keeps faces scored above 0.6 whose box is wider than 110 px per 1920 px of frame width, e.g.
	 * wider than 73 px in a 1280-wide frame. Each box grows by 20% of its width on both sides, 20%
	 * of its height on top and 15% below, where the grown edge stays inside the frame.
	 */
	public List<FaceEntity> getFaceList(Mat orgImage){
		
		loadFaceNet();
		List<FaceEntity> list = new ArrayList<>();

		///////////////////////////////////////////
		// net으로 받은 이미지 좌표를 원래 이미지 사이즈로 변환하기 위한 사이즈
		///////////////////////////////////////////
		int orgWidth = orgImage.arrayWidth();
		int orgHeight = orgImage.arrayHeight();

		// 1920 폭 기준 110 이하 크기의 얼굴 제외
		int faceWidth = 110;
		int checkWidth = faceWidth * orgWidth / 1920;
		int cordW;
		int cordHT;
		int cordHB;

		// resize 300x300
		Mat image = new Mat();
		// The stretch to 300x300 ignores aspect ratio; the detector's corners are fractions of the
		// image, so multiplying them by the original width and height maps them back without
		// undoing the stretch.
		opencv_imgproc.resize(orgImage, image, new Size(300, 300));
		
		// 300*300 이미지로 face 검증
		Mat blob = opencv_dnn.blobFromImage(image, 1.0, new Size(300, 300), 
				new Scalar(104.0, 177.0, 123.0, 0), false, false, opencv_core.CV_32F);
		faceNet.setInput(blob);
		Mat output = faceNet.forward();
		
		// One detector row per detection: the confidence in column 2 and the corners in columns 3
		// to 6 as fractions of the image size.
		Mat detections = new Mat(new Size(output.size(3), output.size(2)), opencv_core.CV_32F, output.ptr(0, 0));
		FloatIndexer srcIndexer = detections.createIndexer();
		
		for(int i=0; i<output.size(2); i++) {
			float confidence = srcIndexer.get(i, 2);

			if(confidence > 0.6) {
				float tx = srcIndexer.get(i, 3) * orgWidth;
				float ty = srcIndexer.get(i, 4) * orgHeight;
				float bx = srcIndexer.get(i, 5) * orgWidth;
				float by = srcIndexer.get(i, 6) * orgHeight;
				int width = (int)(bx - tx);
				int height = (int)(by - ty);
				boolean isFaceCheck = width > checkWidth;

				if(isFaceCheck) {

					// For a 200x250 face the margins are 40 px at each side, 50 px on top and 37
					// px below, after truncation of 37.5.
					cordW = (int)(width * 0.2);
					cordHT = (int)(height * 0.2);
					cordHB = (int)(height * 0.15);

					// 얼굴 영역 주변 여백 확장 (이미지 범위 안에서만)
					tx = tx > cordW ? tx - cordW : tx; 
					ty = (ty - cordHT) > 0 ? ty - cordHT : ty; 
					bx = (bx < (orgWidth - cordW)) ? bx + cordW : bx; 
					by = (by+cordHB) < orgHeight ? by + cordHB : by; 

					// A box reaching past the frame is cut at its edges, so the ROI stays inside the Mat.
					Rect rect = new Rect(new Point((int)Math.max(tx, 0), (int)Math.max(ty, 0)), new Point((int)Math.min(bx, orgWidth), (int)Math.min(by, orgHeight)));
					
					FaceEntity entity = new FaceEntity();
					
					if(width > checkWidth) {
						// apply(rect) gives a region of orgImage, which goes to a Frame, then a
						// BufferedImage, then bytes.
						Mat faceMat = orgImage.apply(rect);
						BufferedImage bImg = java2DConverter.convert(converterToMat.convert(faceMat));
						entity.setImageData(ImageUtil.toByteArray(bImg));
						list.add(entity);
					}
				}
			}
		}
				
		return list;
	}
	
	/**
	 * Runs the same detection with a threshold of 100 px per 1920, e.g. wider than 66 px in a
	 * 1280-wide frame, and adds no margins. Each box, clipped to the frame, goes to genderDetect
	 * and is returned with its gender and image bytes. Any type other than None loads both nets.
	 */
	public List<FaceEntity> getFaceGenderList(Mat orgImage){
		
		initFaceAndGenderNet(FaceDetectType.MaleAndFemale);
		List<FaceEntity> list = new ArrayList<>();

		///////////////////////////////////////////
		// net으로 받은 이미지 좌표를 원래 이미지 사이즈로 변환하기 위한 사이즈
		///////////////////////////////////////////
		int orgWidth = orgImage.arrayWidth();
		int orgHeight = orgImage.arrayHeight();

		// 1920 폭 기준 100 이하 크기의 얼굴 제외
		int faceWidth = 100;
		int checkWidth = faceWidth * orgWidth / 1920;

		// resize 300x300
		Mat image = new Mat();
		opencv_imgproc.resize(orgImage, image, new Size(300, 300));
		
		// 300*300 이미지로 face 검증
		Mat blob = opencv_dnn.blobFromImage(image, 1.0, new Size(300, 300), new Scalar(104.0, 177.0, 123.0, 0.0), false, false, opencv_core.CV_32F);
		faceNet.setInput(blob);
		Mat output = faceNet.forward();
		
		Mat detections = new Mat(new Size(output.size(3), output.size(2)), opencv_core.CV_32F, output.ptr(0, 0));
		FloatIndexer srcIndexer = detections.createIndexer();
		
		for(int i=0; i<output.size(2); i++) {
			float confidence = srcIndexer.get(i, 2);

			if(confidence > 0.6) {
				float tx = srcIndexer.get(i, 3) * orgWidth;
				float ty = srcIndexer.get(i, 4) * orgHeight;
				float bx = srcIndexer.get(i, 5) * orgWidth;
				float by = srcIndexer.get(i, 6) * orgHeight;
				Rect rect = new Rect(new Point((int)Math.max(tx, 0), (int)Math.max(ty, 0)), new Point((int)Math.min(bx, orgWidth), (int)Math.min(by, orgHeight)));
				// Width uses the unclipped corners, so a box partly outside the frame can pass the
				// size check on its full width.
				int width = (int)(bx - tx);
				boolean isFaceCheck = width > checkWidth;

				if(isFaceCheck) {
					Mat faceMat = orgImage.apply(rect);
					GenderType gType = genderDetect(faceMat);
					
					FaceEntity entity = new FaceEntity();

					if(width > checkWidth) {
						BufferedImage bImg = java2DConverter.convert(converterToMat.convert(faceMat));
						entity.setGenderType(gType);
						entity.setImageData(ImageUtil.toByteArray(bImg));
						list.add(entity);
					}
				}
			}
		}
				
		return list;
	}
	
	/**
	 * Feeds the crop, resized to 227x227 with GENDER_SCALAR subtracted, to the gender net and
	 * reads two scores from row 0. The first above the second gives Male, otherwise Female, so a
	 * tie gives Female.
	 */
	private GenderType genderDetect(Mat faceMat) {
		
		Mat genBlob =
				opencv_dnn.blobFromImage(faceMat, 1.0, new Size(227, 227), new Scalar(GENDER_SCALAR[0], GENDER_SCALAR[1], GENDER_SCALAR[2], 0.0), false, false, opencv_core.CV_32F);
		genderNet.setInput(genBlob);
		Mat genDetections = genderNet.forward();
		FloatIndexer srcIndexer = genDetections.createIndexer();
		float f1 = srcIndexer.get(0, 0);
		float f2 = srcIndexer.get(0, 1);
		int genIndex = f1 > f2 ? 0 : 1;
		if(genIndex == 1) return GenderType.Female;
		else return GenderType.Male;
	}
	
	
	public static void main(String[] args) {
		
		String filePath = "D:\\[Down]\\얼어죽을 연애따위.E03.221012.720p-NEXT.mp4";
	
		FaceGenderOperator op = new FaceGenderOperator();
		op.getFaceRandomImage(filePath, 15);
		
	}
	

}
