/*
 * Runs the bundled ffmpeg against small clips that TestMedia generates into one shared temp
 * folder, checking the direct commands, concat list quoting, merges, progress reporting through
 * Eclipse monitors, cancellation, duration probing, cutting, reading video info into
 * MovieFileEntity, and the movie thumbnail service. The tests share the clip made once in
 * makeMedia, and the thumbnail test also writes into the app folder from AppDirConfig, which lies
 * outside the temp folder.
 */
package com.brametix.javacv.ffmpeg;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.TestMedia;
import com.brametix.javacv.ffmpeg.direct.FFMpegDirect;
import com.brametix.javacv.ffmpeg.operator.VideoInfoManager;
import com.brametix.javacv.ffmpeg.operator.deprecated.VideoCutOperator;
import com.brametix.javacv.ffmpeg.operator.deprecated.VideoMergeOperator;
import com.brametix.javacv.service.JavaCVService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FFmpegJobsTest {

	/** Sums the work that reaches the root monitor; cancelled when asked to be. */
	static class CountingMonitor extends NullProgressMonitor {
		/**
		 * Both reporting methods add to this, so the total counts work however SubMonitor passes
		 * it to the root.
		 */
		double worked = 0;
		/**
		 * Only worked(int) sets this, keeping the size of the last integer step.
		 */
		int last = 0;
		/**
		 * Fixed at construction; isCanceled returns it on every call, so a cancelling monitor
		 * cancels from the first check.
		 */
		final boolean cancel;
		CountingMonitor(boolean cancel) {
			this.cancel = cancel;
		}
		@Override
		public void internalWorked(double work) {
			worked += work;
		}
		@Override
		public void worked(int work) {
			worked += work;
			last = work;
		}
		@Override
		public boolean isCanceled() {
			return cancel;
		}
	}

	/**
	 * A static TempDir is created once and shared by every test in the class, so file names here
	 * must not collide.
	 */
	@TempDir
	static File dir;
	static File movie;

	@BeforeAll
	static void makeMedia() throws Exception {
		// A 4-second 320x240 clip with a title tag; the space in its name means every command that
		// uses it gets a path containing a space.
		movie = TestMedia.video(new File(dir, "my clip.mp4"), 4, "testsrc=size=320x240:rate=25", "-metadata", "title=My Title");
	}

	static File out(String name) {
		return new File(dir, name);
	}

	@Test
	void directVersionAndImageThumb() throws Exception {
		FFMpegDirect direct = new FFMpegDirect();
		// Only the first line of the version output is kept, and it is expected to start with the
		// program name.
		assertTrue(direct.version().startsWith("ffmpeg version"));

		File thumb = out("thumb one.jpg");
		// The still is expected at exactly the requested 160 by 120.
		direct.createImageThumb(movie.getPath(), thumb.getPath(), 2, 160, 120);
		BufferedImage img = ImageIO.read(thumb);
		assertEquals(160, img.getWidth());
		assertEquals(120, img.getHeight());
	}

	@Test
	void directMovieThumbCutAndConvert() throws Exception {
		FFMpegDirect direct = new FFMpegDirect();
		File clip = out("movie thumb.mp4");
		// Values 1 and 2 give a 2-second clip, so the second value acts as a length here, while
		// cutVideo's 1 and 3 below also give 2 seconds, acting as an end time.
		direct.createMovieThumb(movie.getPath(), clip.getPath(), 1, 2, 160, 120);
		VideoInfoEntity info = VideoInfoManager.getVideoInfo(clip.getPath());
		assertEquals("160x120", info.getScreenSize());
		assertEquals(2.0, FFmpegOp.getDuration(clip.getPath()), 0.2);

		File cut = out("cut part.mp4");
		direct.cutVideo(movie.getPath(), cut.getPath(), 1, 3);
		assertEquals(2.0, FFmpegOp.getDuration(cut.getPath()), 0.2);

		File mkv = out("converted clip.mkv");
		direct.convertVideo(movie.getPath(), mkv.getPath());
		// The container is checked through ffprobe's format name, which for a .mkv output contains
		// "matroska".
		assertTrue(FFMpegInstance.getFFprobe().probe(mkv.getPath()).getFormat().format_name.contains("matroska"));

		// A missing input is expected to raise IOException and to leave no output file behind.
		assertThrows(IOException.class, () -> direct.cutVideo(out("no such clip.mp4").getPath(), out("no cut.mp4").getPath(), 1, 3));
		assertFalse(out("no cut.mp4").exists());
	}

	@Test
	void directSceneThumbs() throws Exception {
		// Black for 2 seconds, then a white fill from t=2, giving exactly one hard scene change.
		File cuts = TestMedia.video(out("scene cut.mp4"), 4, "color=c=black:size=320x240:rate=25,drawbox=c=white:t=fill:enable='gte(t,2)'");
		// The %d pattern numbers outputs from 1, so "scene 1.jpg" is the first still written.
		new FFMpegDirect().createImageThumbMulti(cuts.getPath(), out("scene %d.jpg").getPath(), 0, 80, 60);
		BufferedImage img = ImageIO.read(out("scene 1.jpg"));
		assertEquals(80, img.getWidth());
	}

	@Test
	void mergeInputTextFileQuotesForConcat() throws Exception {
		File list = FFmpegOp.createMergeInputTextFile(Arrays.asList("/a/b c.mkv", "/x/it's.mp4", "C:\\d\\e.mp4"));
		List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
		// Each path is wrapped in single quotes, an apostrophe becomes '\'' (close, escaped quote,
		// reopen) and each backslash is doubled, as ffmpeg's concat list syntax needs.
		assertEquals(Arrays.asList("file '/a/b c.mkv'", "file '/x/it'\\''s.mp4'", "file 'C:\\\\d\\\\e.mp4'"), lines);
	}

	@Test
	void mergeJobsJoinBothInputs() throws Exception {
		File one = TestMedia.video(out("part one.mkv"), 2);
		File two = TestMedia.video(out("it's two.mkv"), 3);
		File list = FFmpegOp.createMergeInputTextFile(Arrays.asList(one.getPath(), two.getPath()));
		List<String> lines = new ArrayList<>(Files.readAllLines(list.toPath(), StandardCharsets.UTF_8));
		// A comment and a blank line are put at the top; every merge below is still expected to
		// join both parts.
		lines.add(0, "# two parts");
		lines.add(1, "");
		Files.write(list.toPath(), lines, StandardCharsets.UTF_8);

		File merged = out("direct merge.mkv");
		new FFMpegDirect().mergeVideo(list.getPath(), merged.getPath());
		// 2 s + 3 s parts give 5 seconds, within 0.3.
		assertEquals(5.0, FFmpegOp.getDuration(merged.getPath()), 0.3);

		File serviceOut = out("service merge.mkv");
		FFMpegService.getInstance().videoMerge(list.getPath(), serviceOut.getPath());
		assertEquals(5.0, FFmpegOp.getDuration(serviceOut.getPath()), 0.3);

		CountingMonitor counting = new CountingMonitor(false);
		// The operator gets a name without an extension, and the output is expected as "operator
		// merge.mkv".
		FFmpegJob.State state = new VideoMergeOperator().videoMerge(list.getPath(), out("operator merge").getPath(), SubMonitor.convert(counting, 100));
		assertEquals(FFmpegJob.State.FINISHED, state);
		assertEquals(5.0, FFmpegOp.getDuration(out("operator merge.mkv").getPath()), 0.3);
		// More than 50 counted units shows that progress reached the root monitor.
		assertTrue(counting.worked > 50);
	}

	@Test
	void runReportsProgressAndFinishes() throws Exception {
		File output = out("run out.mp4");
		FFmpegBuilder builder = new FFmpegBuilder().overrideOutputFiles(true).addInput(movie.getPath())
				.addOutput(output.getPath()).setVideoCodec("libx264").addExtraArgs("-tune", "zerolatency").done();
		CountingMonitor counting = new CountingMonitor(false);
		// The probed duration is passed so progress can be reported as a share of the whole.
		FFmpegJob.State state = FFmpegOp.run(builder, SubMonitor.convert(counting, 100), FFmpegOp.getDuration(movie.getPath()));
		assertEquals(FFmpegJob.State.FINISHED, state);
		assertTrue(counting.worked > 50);

		// A plain monitor gets SubMonitor's 1000 root ticks once, filled by the paced percents
		// rather than by the closing done().
		FFmpegBuilder paced = new FFmpegBuilder().overrideOutputFiles(true).addExtraArgs("-re").addInput(movie.getPath())
				.addOutput(output.getPath()).setVideoCodec("libx264").addExtraArgs("-tune", "zerolatency").done();
		CountingMonitor plain = new CountingMonitor(false);
		// The duration 4 matches the clip, and -re reads the input at its own rate, so progress
		// arrives over about four seconds.
		assertEquals(FFmpegJob.State.FINISHED, FFmpegOp.run(paced, plain, 4));
		assertEquals(1000, plain.worked, 1);
		assertTrue(plain.last < 500);
	}

	@Test
	void runCancelledEndsTheProcess() throws Exception {
		FFmpegBuilder builder = new FFmpegBuilder().overrideOutputFiles(true).addExtraArgs("-re").addInput(movie.getPath())
				.addOutput(out("cancelled.mp4").getPath()).setVideoCodec("libx264").addExtraArgs("-tune", "zerolatency").done();
		long start = System.currentTimeMillis();
		// -re makes the job take about 4 seconds, so ending in under 3.5 seconds with FAILED shows
		// the cancel stopped it early.
		FFmpegJob.State state = FFmpegOp.run(builder, SubMonitor.convert(new CountingMonitor(true), 100), 4);
		assertEquals(FFmpegJob.State.FAILED, state);
		assertTrue(System.currentTimeMillis() - start < 3500);
		// The process that FFMpegInstance tracks is expected to be gone once run returns.
		assertFalse(FFMpegInstance.getCurrentProcess().isAlive());
	}

	@Test
	void durationIsZeroForNoFile() throws Exception {
		assertEquals(4.0, FFmpegOp.getDuration(movie.getPath()), 0.1);
		// An empty path and a missing file both give 0 rather than an exception.
		assertEquals(0, FFmpegOp.getDuration(""));
		assertEquals(0, FFmpegOp.getDuration(out("missing.mp4").getPath()));
	}

	@Test
	void cutOperatorWithKnownAndProbedLength() throws Exception {
		File known = out("cut known.mp4");
		// A known length of 4, times as strings, and a null monitor are accepted.
		assertEquals(FFmpegJob.State.FINISHED, new VideoCutOperator().videoCutSSTO(movie.getPath(), 4, "1", "3", known.getPath(), null));
		assertEquals(2.0, FFmpegOp.getDuration(known.getPath()), 0.2);

		CountingMonitor counting = new CountingMonitor(false);
		File probed = out("cut probed.mp4");
		// With -1 as the length and a monitor, the cut is still expected to last 2 seconds and to
		// report some work.
		assertEquals(FFmpegJob.State.FINISHED, new VideoCutOperator().videoCutSSTO(movie.getPath(), -1, "1", "3", probed.getPath(), SubMonitor.convert(counting, 100)));
		assertEquals(2.0, FFmpegOp.getDuration(probed.getPath()), 0.2);
		assertTrue(counting.worked > 0);
	}

	@Test
	void videoInfoIsReadAndSettled() throws Exception {
		VideoInfoEntity info = VideoInfoManager.getVideoInfo(movie.getPath());
		// Codec names are expected in upper case, the frame rate as a whole number, the length in
		// whole seconds and the title from the metadata tag.
		assertEquals("H264", info.getV_c_n());
		assertEquals("AAC", info.getA_c_n());
		assertEquals("320x240", info.getScreenSize());
		assertEquals(25, info.getF_r());
		assertEquals(4, info.getVideoLengthFile());
		assertEquals("My Title", info.getTitle());

		MovieFileEntity entity = new MovieFileEntity();
		// null info is expected to return false.
		assertFalse(VideoInfoManager.settingVideoInfo(entity, null));
		assertTrue(VideoInfoManager.settingVideoInfo(entity, info));
		assertEquals("H264", entity.getMetaVideoCodec());
		assertEquals(4L, entity.getVideoLengthFile());
		assertEquals("My Title", entity.getMetaTitle());
		// The same info applied a second time is expected to return false.
		assertFalse(VideoInfoManager.settingVideoInfo(entity, info));

		VideoInfoEntity empty = new VideoInfoEntity();
		// Empty info returns false and leaves the fields set earlier unchanged.
		assertFalse(VideoInfoManager.settingVideoInfo(entity, empty));
		assertEquals("H264", entity.getMetaVideoCodec());
		assertEquals(4L, entity.getVideoLengthFile());

		MovieFileEntity marked = new MovieFileEntity();
		marked.setMetaComment("8.0.5");
		assertFalse(VideoInfoManager.settingVideoInfo(marked, empty));
		// With empty info, an entity whose comment is "8.0.5" gives false while a new entity gives
		// true.
		assertTrue(VideoInfoManager.settingVideoInfo(new MovieFileEntity(), empty));
	}

	@Test
	void movieThumbProbesStoresAndMakesTheClip() throws Exception {
		MovieFileEntity entity = new MovieFileEntity();
		// nanoTime makes a new id each run, so the first call is the first for this id even though
		// the app folder outlives the temp folder.
		entity.setDocId("thumb-" + System.nanoTime());
		entity.setFilePath(movie.getPath());
		JavaCVService service = JavaCVService.getInstance();

		String thumbPath = service.createMovieThumb_Deprecated(entity);
		// The returned path is thumb/{docId}.mp4 under the app folder.
		assertEquals(AppDirConfig.getInstance().getMovieThumbFilePath(entity), thumbPath);
		assertEquals(4.0, FFmpegOp.getDuration(thumbPath), 0.2);
		// The clip covers the whole 4 seconds and is expected at 350x300, although the source is
		// 320x240.
		assertEquals("350x300", VideoInfoManager.getVideoInfo(thumbPath).getScreenSize());

		// The entity is stored at db/movie/{docId}.json, with Gson using the field names as keys.
		File stored = new File(AppDirConfig.getInstance().getBaseDirPath(), "db/movie/" + entity.getDocId() + ".json");
		JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		assertEquals("H264", json.get("metaVideoCodec").getAsString());
		assertEquals(4, json.get("videoLengthFile").getAsLong());

		// A second call for the same entity is expected to return "" and make nothing.
		assertEquals("", service.createMovieThumb_Deprecated(entity));
		MovieFileEntity virtual = new MovieFileEntity();
		virtual.setDocId("virtual");
		virtual.setFilePath(movie.getPath());
		virtual.setVirtual(true);
		// A virtual entity gets "" even though its path points to a real file.
		assertEquals("", service.createMovieThumb_Deprecated(virtual));
		MovieFileEntity noPath = new MovieFileEntity();
		noPath.setDocId("no-path");
		// An entity with an empty file path also gets "".
		assertEquals("", service.createMovieThumb_Deprecated(noPath));
	}
}
