/*
 * Runs face detection, gender classification, face-filtered thumbnail picking, random face
 * sampling and two printing classifiers against synthetic pictures and short videos. The videos
 * are made once per class into a shared temporary directory by ffmpeg filter strings, and the
 * pictures are built in memory by picture. Several tests write into the application's model
 * directory, which all of them share: some delete model files and expect loading to bring them
 * back, one rewrites the face proto and restores it in a finally block, and one copies ONNX models
 * in from stubs/modules.
 */
package com.brametix.javacv.operator;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.ImageEntity;
import com.brametix.ext.ExtModelDefine;
import com.brametix.javacv.TestMedia;
import com.brametix.javacv.entity.FaceEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.model.DNNModelHelper;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.javacv.type.FaceDetectType;
import com.brametix.javacv.type.GenderType;
import com.brametix.javacv.util.JavaCVConverter;
import com.brametix.model.type.MediaType;
import com.brametix.util.ImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FaceGenderJobsTest {

	/**
	 * Static, so one directory serves the whole class and already exists when makeMedia runs.
	 */
	@TempDir
	static File dir;
	/** gray, then a red (female) face from 5 s on */
	static File femaleLater;
	/** a red centre on blue: a male face throughout */
	static File male;
	/**
	 * Plain gray for the whole clip; the tests expect no face in it at any time.
	 */
	static File gray;
	/** sound and no picture */
	static File soundOnly;

	@BeforeAll
	static void makeMedia() throws Exception {
		// drawbox with t=fill and no size covers the whole frame, and enable='gte(t,5)' switches
		// it on only from 5 s, so the first half is gray and the second half all red.
		femaleLater = TestMedia.video(new File(dir, "female later.mp4"), 10, "color=c=gray:size=320x240:rate=25,drawbox=c=red:t=fill:enable='gte(t,5)'");
		// The 100x100 red box at (100,100) fills exactly the middle third of the 300x300 frame.
		male = TestMedia.video(new File(dir, "male.mp4"), 10, "color=c=blue:size=300x300:rate=25,drawbox=x=100:y=100:w=100:h=100:c=red:t=fill");
		gray = TestMedia.video(new File(dir, "gray.mp4"), 10, "color=c=gray:size=320x240:rate=25");
		// The extra -vn argument drops the video stream, so the filter's picture never reaches the
		// file.
		soundOnly = TestMedia.video(new File(dir, "sound only.m4a"), 10, "color=c=gray:size=320x240:rate=25", "-vn");
	}

	/** 640x480 of one colour with another in its centre third */
	static BufferedImage picture(Color background, Color centre) {
		// The fill at (213,160) with size 214x160 spans x 213 to 426 and y 160 to 319, roughly the
		// middle third of each axis.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, 640, 480);
		g.setColor(centre);
		g.fillRect(213, 160, 214, 160);
		g.dispose();
		return img;
	}

	@Test
	void missingModelsAreDownloadedAndLoad() throws Exception {
		// Every later path resolves against this directory, which persists across tests.
		File modelDir = new File(AppDirConfig.getInstance().getModelDirPath());
		// Removes the face proto, the gender proto and the ArcFace model, so the getters below
		// must create them again before they can load.
		for (String name : new String[] { ExtModelDefine.CAFFE_FACE.getProtoFileName(), ExtModelDefine.CAFFE_GENGER.getProtoFileName(), ExtModelDefine.ARC_FACE.getModelFileName() }) {
			Files.deleteIfExists(new File(modelDir, name).toPath());
		}
		assertFalse(DNNModelHelper.getNetForFace().empty());
		assertFalse(DNNModelHelper.getNetForGender().empty());
		assertTrue(new File(modelDir, ExtModelDefine.CAFFE_GENGER.getProtoFileName()).isFile());
		assertEquals(new File(modelDir, "arcface.onnx").getAbsolutePath(), DNNModelHelper.getArcFaceModelPath());

		// a worker waits on the UI thread for one model while the UI thread asks for another
		Display display = Display.getDefault();
		Files.deleteIfExists(new File(modelDir, ExtModelDefine.CAFFE_FACE.getProtoFileName()).toPath());
		Files.deleteIfExists(new File(modelDir, ExtModelDefine.CAFFE_GENGER.getProtoFileName()).toPath());
		// With the face proto gone again, the worker starts a load that the test expects to wait
		// on the UI thread.
		Thread worker = new Thread(DNNModelHelper::getNetForFace);
		worker.start();
		// Polls for at most 500 x 10 ms = 5 s for the worker to block, and carries on even if it
		// never does.
		for (int i = 0; i < 500 && worker.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		// The probe only tries to enter and leave the class monitor; if the worker is holding it
		// while blocked, the probe stays stuck.
		Thread probe = new Thread(() -> {
			synchronized (DNNModelHelper.class) {
			}
		});
		probe.start();
		probe.join(2000);
		boolean lockFree = !probe.isAlive();
		// Only asks for the gender net when the lock is free, because otherwise this thread would
		// block on the same monitor and nothing would pump the UI queue.
		if (lockFree) {
			assertFalse(DNNModelHelper.getNetForGender().empty());
		}
		// Whatever the worker waits for from the UI thread runs only while this thread dispatches,
		// so the loop lets the worker, and then the probe, finish before the assertion.
		while (worker.isAlive() || probe.isAlive()) {
			display.readAndDispatch();
		}
		assertTrue(lockFree, "the worker holds the lock that the UI thread waits for");
		assertTrue(new File(modelDir, ExtModelDefine.CAFFE_FACE.getProtoFileName()).isFile());
	}

	@Test
	void faceCropsAndGender() throws Exception {
		FaceGenderOperator op = new FaceGenderOperator();
		List<FaceEntity> faces = op.getFaceList(ImageUtil.toByteArray(picture(Color.RED, Color.RED)));
		// An all-red picture gives exactly one face; the crop size is checked as exact pixels.
		assertEquals(1, faces.size());
		BufferedImage crop = ImageIO.read(new ByteArrayInputStream(faces.get(0).getImageData()));
		assertEquals(448, crop.getWidth());
		assertEquals(324, crop.getHeight());
		// The Mat overload on an all-gray picture must find nothing.
		assertTrue(new FaceGenderOperator().getFaceList(JavaCVConverter.toMat(picture(Color.GRAY, Color.GRAY))).isEmpty());
		assertEquals(1, JavaCVService.getInstance().getFaceList(ImageUtil.toByteArray(picture(Color.BLUE, Color.RED))).size());

		assertEquals(GenderType.Female, new FaceGenderOperator().getFaceGenderList(JavaCVConverter.toMat(picture(Color.RED, Color.RED))).get(0).getGenderType());
		List<FaceEntity> maleFaces = op.getFaceGenderList(JavaCVConverter.toMat(picture(Color.BLUE, Color.RED)));
		assertEquals(GenderType.Male, maleFaces.get(0).getGenderType());
		assertEquals(320, ImageIO.read(new ByteArrayInputStream(maleFaces.get(0).getImageData())).getWidth());

		// a face at the frame's edge: the detector's box reaches past the picture
		File proto = new File(AppDirConfig.getInstance().getModelDirPath(), ExtModelDefine.CAFFE_FACE.getProtoFileName());
		// The proto is rebuilt from the copy in stubs/modules with its shifts widened from
		// 0.25/0.75 to -0.1/1.1, and the finally block copies that file back so later tests see
		// the unmodified proto.
		File stub = new File("stubs/modules", proto.getName());
		String wide = new String(Files.readAllBytes(stub.toPath()), StandardCharsets.UTF_8).replace("shift: 0.25", "shift: -0.1").replace("shift: 0.75", "shift: 1.1");
		Files.write(proto.toPath(), wide.getBytes(StandardCharsets.UTF_8));
		try {
			FaceGenderOperator edge = new FaceGenderOperator();
			List<FaceEntity> whole = edge.getFaceList(JavaCVConverter.toMat(picture(Color.RED, Color.RED)));
			// The box runs past both edges, yet the crop comes back at the full 640 width and the
			// gender crop at the full 480 height.
			assertEquals(640, ImageIO.read(new ByteArrayInputStream(whole.get(0).getImageData())).getWidth());
			List<FaceEntity> wholeGender = edge.getFaceGenderList(JavaCVConverter.toMat(picture(Color.RED, Color.RED)));
			assertEquals(480, ImageIO.read(new ByteArrayInputStream(wholeGender.get(0).getImageData())).getHeight());
		} finally {
			Files.copy(stub.toPath(), proto.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	void thumbImagesByDetectType() {
		FaceGenderOperator op = new FaceGenderOperator();
		List<TimelineEntity> none = op.getThumbImage(FaceDetectType.None, gray.getPath(), 3, 160, 120);
		assertEquals(3, none.size());
		// The three thumbnails of the 10 s clip fall about 10000/4 = 2500 ms apart, at 2500, 5000
		// and 7500 ms, each within 100 ms.
		assertEquals(2500, none.get(0).getTimeMs(), 100);
		assertEquals(7500, none.get(2).getTimeMs(), 100);

		List<TimelineEntity> female = op.getThumbImage(FaceDetectType.Female, femaleLater.getPath(), 3, 160, 120);
		assertEquals(3, female.size());
		// The red fill starts at 5 s, so every female hit must be at or after 5000 ms and carry an
		// image.
		female.forEach(t -> assertTrue(t.getTimeMs() >= 5000 && t.getImageData() != null));

		List<TimelineEntity> onlyFirst = op.getThumbImage(FaceDetectType.Female, male.getPath(), 3, 160, 120);
		// Filtering the male clip for females still gives one result, taken in its first second.
		assertEquals(1, onlyFirst.size());
		assertTrue(onlyFirst.get(0).getTimeMs() < 1000);
		assertEquals(3, op.getThumbImage(FaceDetectType.MaleOrFemale, male.getPath(), 3, 160, 120).size());
		assertTrue(op.getThumbImage(FaceDetectType.Male, male.getPath(), 3, 160, 120).isEmpty());
		// A file with no video stream yields an empty list rather than an error.
		assertTrue(op.getThumbImage(FaceDetectType.None, soundOnly.getPath(), 3, 160, 120).isEmpty());

		List<TimelineEntity> service = JavaCVService.getInstance().getImageThumb(MediaType.Adult, femaleLater.getPath(), FaceDetectType.MaleOrFemale, 2);
		assertEquals(2, service.size());
		assertTrue(service.get(0).getTimeMs() >= 5000);
		// The class name is spelled as declared.
		List<ImageEntity> thumbs = new ThumnailOperator().getThumbnailList(gray.getPath(), 2, 160, 120);
		assertEquals(2, thumbs.size());
		assertNotNull(thumbs.get(1).getImageData());
	}

	@Test
	void randomFaces() {
		// At least 15 random faces are expected from the male clip, while the gray clip gives none
		// even when 15 are asked for.
		assertTrue(JavaCVService.getInstance().getFaceListByRandom(male.getPath()).size() >= 15);
		assertTrue(new FaceGenderOperator().getFaceRandomImage(gray.getPath(), 15).isEmpty());
	}

	/**
	 * Captures everything the job prints: System.out is swapped for an autoflushing buffer and
	 * restored in finally even if the job throws. The job receives null, and the text is decoded
	 * with the platform charset.
	 */
	static String printed(Consumer<Void> job) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			job.accept(null);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void classifiersPrintEveryScoreAndTheBest() throws Exception {
		// Overwrites both classifier models in the model directory with the files from
		// stubs/modules.
		for (String name : new String[] { "resnet50-v2-7.onnx", "SPosition.onnx" }) {
			Files.copy(new File("stubs/modules", name).toPath(), new File(AppDirConfig.getInstance().getModelDirPath(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		String[] lines = printed(v -> new ImageClassficationDetector().detect(JavaCVConverter.toMat(picture(Color.RED, Color.RED)))).split("\\R");
		// Expects 1000 score lines, one per class, and a last line holding the best index (up to
		// three digits) and its label.
		assertEquals(1001, lines.length);
		assertTrue(lines[1000].matches("[0-9]{1,3} : .+"));

		String[] sexLines = printed(v -> new SexPositionDetector().detect(JavaCVConverter.toMat(picture(Color.BLUE, Color.BLUE)))).split("\\R");
		// Eight padded score lines, the first for class 0, then one best line whose index is 0 to
		// 7.
		assertEquals(9, sexLines.length);
		assertTrue(sexLines[0].startsWith("        BlowJob : "));
		assertTrue(sexLines[8].matches("[0-7] : .+"));
		// the net's mean colour comes out as zero input, so every score is about 0
		Color mean = new Color(104, 116, 124);
		String[] meanLines = printed(v -> new SexPositionDetector().detect(JavaCVConverter.toMat(picture(mean, mean)))).split("\\R");
		for (int i = 0; i < 8; i++) {
			// Parses the score after " : " on each of the eight lines and allows 0.01 either side
			// of zero.
			assertEquals(0, Float.parseFloat(meanLines[i].split(" : ")[1]), 0.01, meanLines[i]);
		}
	}
}
