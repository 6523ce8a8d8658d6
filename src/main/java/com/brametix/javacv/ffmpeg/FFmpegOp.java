/*
 * Static helpers for running ffmpeg jobs with progress reported to an Eclipse progress monitor,
 * for probing a file's duration, and for writing concat list files. run takes the shared FFmpeg
 * from FFMpegInstance, so the process it starts is recorded there and can be destroyed from the
 * listener on cancel. getDuration supplies the seconds that run needs for its percentages.
 * createMergeInputTextFile writes the quoted list format that FFMpegService.videoMerge reads back.
 */
package com.brametix.javacv.ffmpeg;

import com.brametix.config.AppDirConfig;
import com.brametix.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegFormat;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.progress.Progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FFmpegOp {
	
	protected final static Logger logger = LoggerFactory.getLogger(FFmpegOp.class);

	public static FFmpegJob.State run(final FFmpegBuilder builder, IProgressMonitor monitor, final double durationSec) throws IOException {
		
		if (monitor == null)
			monitor = new NullProgressMonitor();

		// 100 work units, so that each whole percent of ffmpeg output time is one unit.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		subMonitor.setWorkRemaining(100);
		
		FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
		FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);
		try {
			FFmpegJob job = executor.createJob(builder, new SWTProgressListener(subMonitor) {

				int gap = 0;
				final double duration_ns = durationSec * TimeUnit.SECONDS.toNanos(1);

				@Override
				public void progress(Progress progress, IProgressMonitor monitor) {

					// stop the running ffmpeg process when the user cancels
					if(monitor.isCanceled()) {
						// Cancellation is only noticed when ffmpeg sends a progress report, and it
						// destroys whichever process FFMpegInstance recorded last.
						Process p = FFMpegInstance.getCurrentProcess();
						System.out.println("p : " +p);
						if(p != null && p.isAlive()) {
							p.destroy();
						}						
					}
					
					
					// For example, durationSec 10 gives 1e10 ns, and out_time 2.5e9 ns gives 25.
					// With durationSec 0 this becomes Infinity or NaN, which the int casts turn
					// into Integer.MAX_VALUE or 0.
					double percentage = progress.out_time_ns / duration_ns * 100;

					// SubMonitor work adds up, so only the growth since the last report is passed
					// on. For example, gap 25 and a new value of 37.8 give worked 12 and a new gap
					// of 37.
					int worked = (int) percentage - gap;
					if (worked > 0) {
						monitor.worked(worked);
					}
					gap = (int) percentage;
				}
			});

			job.run();
			subMonitor.done();
			return job.getState();		
		}catch (RuntimeException re) {
			re.printStackTrace();
			return FFmpegJob.State.FAILED;
		} 

	}
	
	/**
	 * Returns seconds. A blank path, a missing file and a probe failure all give 0, so callers
	 * cannot tell these apart from a zero-length media file.
	 */
	public static double getDuration(String inputFilePath) throws IOException {

		if(Utils.isEmpty(inputFilePath))  return 0;
		File file = new File(inputFilePath);
		if(!file.exists() ) return 0;

		FFprobe ffprobe = FFMpegInstance.getFFprobe();
		try {
			FFmpegProbeResult probeResult = ffprobe.probe(inputFilePath);
			FFmpegFormat inFormat= probeResult.getFormat();		
			return inFormat.duration;
		} catch (Exception e) {
			logger.error("probeResult.getFormat() error : "+inputFilePath);
		}
		return 0;
		
	}	
	
	
	public static File createMergeInputTextFile(List<String> filePathList) throws IOException {
		
		String tempDir = AppDirConfig.getInstance().getTempDirPath();
		// A fixed name in the temp dir, so each call overwrites the previous list. merge_1.txt is
		// used only when merge.txt is not writable.
		File file = new File(tempDir, "merge.txt");
		if (!file.exists()) {
			file.createNewFile();
		}
		if(!file.canWrite()) {
			System.err.println("can not write : "+file.getAbsolutePath() );
			file = new File(tempDir, "merge_1.txt");
			if (!file.exists()) {
				file.createNewFile();
			}			
		}
		
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			for (String filePath : filePathList) {
				// Backslashes are doubled before quotes are escaped, so the backslashes added by
				// the quote escape are not doubled again. For example, C:\it's.mp4 becomes file
				// 'C:\\it'\''s.mp4'.
				filePath = filePath.replace("\\", "\\\\");
				filePath = filePath.replace("'", "'\\''");
				String line = "file '" + filePath + "'";
				writer.write(line);
				writer.write("\n");
				System.out.println(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Printed and then rethrown, so the caller never gets a partly written file back as a
			// success.
			throw e;
		}
		return file;
	}
}
