/*
 * Runs timeline frame extraction, the service thumbnail, JavaCVUtil's time conversions, encoder
 * setup and Mat conversion against one 8 s clip made before all tests in a temporary directory.
 * The expected timestamps and frame numbers rest on that clip's length and its 25 fps rate, which
 * one test asserts.
 */
package com.brametix.javacv.operator;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.TestMedia;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFmpegOp;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.javacv.type.TimelineGenerateType;
import com.brametix.javacv.util.JavaCVConverter;
import com.brametix.javacv.util.JavaCVUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.opencv.opencv_core.Mat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameGrabJobsTest {

	@TempDir
	static File dir;
	static File movie;

	@BeforeAll
	static void makeMedia() throws Exception {
		// Only the length is given here, so the clip's picture and frame rate come from
		// TestMedia's defaults.
		movie = TestMedia.video(new File(dir, "eight secs.mp4"), 8);
	}

	static List<Long> times(List<TimelineEntity> list) {
		return list.stream().map(TimelineEntity::getTimeMs).collect(Collectors.toList());
	}

	static BufferedImage image(byte[] data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	void timelineByCountAndTime() throws Exception {
		List<TimelineEntity> byCnt = ImageExtractor.getTimelineImage(movie.getPath(), "Movie", 4, 160, 160);
		// Asking for 4 on the 8 s clip gives the three interior points, 2000 ms apart.
		assertEquals(Arrays.asList(2000L, 4000L, 6000L), times(byCnt));
		// 160x160 was requested, but the image comes back 120 high.
		assertEquals(120, image(byCnt.get(0).getImageData()).getHeight());
		// The path overload uses the file path as the media id.
		assertEquals(movie.getPath(), byCnt.get(0).getMediaId());

		MovieFileEntity mFile = new MovieFileEntity();
		mFile.setDocId("doc-1");
		mFile.setFilePath(movie.getPath());
		mFile.setMediaType("Adult");
		List<TimelineEntity> byTime = ImageExtractor.getTimelineImage(TimelineGenerateType.TIME, mFile, 3, 160, 120);
		// With an interval of 3 s inside 8 s, grabs land at 3000 and 6000 ms, and each entry takes
		// its id, type and path from the MovieFileEntity.
		assertEquals(Arrays.asList(3000L, 6000L), times(byTime));
		assertEquals("doc-1", byTime.get(1).getMediaId());
		assertEquals("Adult", byTime.get(1).getMediaType());
		assertEquals(movie.getPath(), byTime.get(1).getFilePath());
		// A request for 10 gives the same three points as the count-based call.
		assertEquals(Arrays.asList(2000L, 4000L, 6000L), times(ImageExtractor.getTimelineImage(TimelineGenerateType.TIME, mFile, 10, 160, 120)));
		assertEquals(Arrays.asList(2000L, 4000L, 6000L), times(ImageExtractor.getTimelineImage(mFile, 1, 160, 120)));

		TimelineEntity single = ImageExtractor.getTimelineImage(movie.getPath(), "Movie", 160, 120);
		assertEquals(2000L, single.getTimeMs());
		assertEquals(25.0, single.getFps());

		File notVideo = new File(dir, "not a video.mp4");
		Files.write(notVideo.toPath(), new byte[] { 1, 2, 3 });
		// Three bytes of junk make the single-frame call return null instead of throwing.
		assertNull(ImageExtractor.getTimelineImage(notVideo.getPath(), "Movie", 160, 120));
	}

	@Test
	void timelineListAndMissingImages() throws Exception {
		TimelineEntity withEnd = new TimelineEntity();
		withEnd.setTimeMs(1000);
		withEnd.setTimeMsEnd(3000);
		TimelineEntity plain = new TimelineEntity();
		plain.setTimeMs(5000);
		TimelineEntity pastEnd = new TimelineEntity();
		pastEnd.setTimeMs(9000);
		TimelineEntity afterPastEnd = new TimelineEntity();
		afterPastEnd.setTimeMs(2000);
		List<TimelineEntity> filled = ImageExtractor.getTimelineImage(movie.getPath(), Arrays.asList(withEnd, plain, pastEnd, afterPastEnd), 160, 120);
		// The list stops at the first entry past the clip's 8 s end: the 9000 ms entry and the
		// 2000 ms entry after it both drop out, and the later one is left without an image.
		assertEquals(Arrays.asList(withEnd, plain), filled);
		assertNotNull(withEnd.getImageDataEnd());
		assertNull(plain.getImageDataEnd());
		// A start of 1000 ms at 25 fps makes frame 25.
		assertEquals(25, withEnd.getThumbFrame());
		assertNull(afterPastEnd.getImageData());

		TimelineEntity partial = new TimelineEntity();
		partial.setTimeMs(1000);
		partial.setTimeMsEnd(3000);
		byte[] kept = new byte[] { 7 };
		partial.setImageData(kept);
		ImageExtractor.extractTimelineImage(movie.getPath(), partial, 160, 120);
		// An image already present is kept as the same array, and only the missing end image is
		// grabbed.
		assertSame(kept, partial.getImageData());
		assertEquals(160, image(partial.getImageDataEnd()).getWidth());
	}

	@Test
	void serviceThumbnail() {
		MovieFileEntity mFile = new MovieFileEntity();
		mFile.setDocId("doc-2");
		mFile.setFilePath(movie.getPath());
		TimelineEntity thumb = JavaCVService.getInstance().getThumbnail(mFile, 160, 120);
		// The service thumbnail sits at 2000 ms and takes its media id from the doc id.
		assertEquals(2000L, thumb.getTimeMs());
		assertEquals("doc-2", thumb.getMediaId());
	}

	@Test
	void timeConversions() {
		// 48 frames at 24 fps is 2 s, which is 2,000,000 µs.
		assertEquals(2_000_000L, JavaCVUtil.frameToTimestamp(48, 24));
		// 90,000,000,000 µs is 25 h, yet the text reads 01, so the hour field wraps past a day.
		assertEquals("01:00:00", JavaCVUtil.toTimeStr(90_000_000_000L));
		// 1 h 2 min 3 s is 3723 s; text around the time is ignored, and text with no time gives
		// -1.
		assertEquals(3_723_000_000L, JavaCVUtil.toMicroTime("at 01:02:03"));
		assertEquals(-1, JavaCVUtil.toMicroTime("no time"));
		assertEquals("00:00:04", JavaCVUtil.frameNoToTimeStr(100, 25));
		// 2.5 s at 10 fps is frame 25; the line above is 100 frames at 25 fps, i.e. 4 s.
		assertEquals(25, JavaCVUtil.timeToFrameNo(2_500_000L, 10));
	}

	@Test
	void encoderRecordsPlayableFile() throws Exception {
		File out = new File(dir, "recorded.mp4");
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(movie)) {
			grabber.start();
			try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(out, grabber.getImageWidth(), grabber.getImageHeight(), grabber.getAudioChannels())) {
				// Encoder settings are copied from the grabber before start, since the recorder's
				// parameters are set when it starts.
				JavaCVUtil.initializeEncoder(grabber, recorder);
				recorder.start();
				Frame frame;
				// Copies frames until the end or until the first frame at or past 2 s, so the
				// output should last about 2 s (checked to within 0.2).
				while ((frame = grabber.grab()) != null && grabber.getTimestamp() < 2_000_000L) {
					recorder.record(frame);
				}
				recorder.stop();
			}
		}
		assertEquals(2.0, FFmpegOp.getDuration(out.getPath()), 0.2);
	}

	@Test
	void matToImageAndSave() throws Exception {
		BufferedImage source = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
		// Marks one red pixel; the alpha byte is masked off on both reads.
		source.setRGB(10, 10, 0xff0000);
		Mat mat = JavaCVConverter.toMat(source);
		BufferedImage back = JavaCVUtil.toBufferedImage(mat);
		assertEquals(64, back.getWidth());
		assertEquals(0xff0000, back.getRGB(10, 10) & 0xffffff);

		File saved = new File(dir, "saved.png");
		new JavaCVUtil().save(saved, mat);
		// PNG is lossless, so the saved pixel must read back exactly red.
		assertEquals(0xff0000, ImageIO.read(saved).getRGB(10, 10) & 0xffffff);
	}
}
