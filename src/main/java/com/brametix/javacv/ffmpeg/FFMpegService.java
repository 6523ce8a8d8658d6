/*
 * Merges the videos named in an ffmpeg concat list file into one output by stream copy, printing
 * progress to the console. The constructor resolves the ffmpeg and ffprobe paths once through the
 * JavaCPP Loader, and getInstance hands out one lazily created instance. videoMerge first reads
 * the list and probes each entry to sum the total duration in nanoseconds. It then runs the concat
 * job and divides each progress report's output time by that sum to get a percentage.
 */
package com.brametix.javacv.ffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFmpegUtils;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.progress.Progress;

import org.bytedeco.javacpp.Loader;
import org.eclipse.core.runtime.IProgressMonitor;

public class FFMpegService {
	
	private static FFMpegService INSTANCE;
	
	String FFMpeg_PATH = "";
	String FFProbe_PATH = "";
	
    private FFMpegService() {
    	FFMpeg_PATH =  Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        FFProbe_PATH = Loader.load(org.bytedeco.ffmpeg.ffprobe.class);
    }

    public static FFMpegService getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new FFMpegService();
        }
        return INSTANCE;
    }
	
	public void videoMerge(String inputTextPath, String outputPath) throws IOException {
		FFmpeg ffmpeg = new FFmpeg(FFMpeg_PATH);
		FFprobe ffprobe = new FFprobe(FFProbe_PATH);
		
		// Stays 0 if the list cannot be read or has no entries, and then every percentage below is
		// a division by zero, giving Infinity or NaN.
		double total_duration_nano = 0;
		
		File file = new File(inputTextPath);
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
		    String line;
		    while ((line = br.readLine()) != null) {
		    		// Drops a leading "file" keyword from a list line, trims the rest and undoes the
		    		// concat quoting before probing; blank and "#" comment lines are skipped.
		    		String filePath = line.replaceAll("^(file)", "").trim();
		    		if (filePath.isEmpty() || filePath.startsWith("#")) continue;
		    		// Worked example: the line file '/a/it'\''s.mp4' loses "file", is trimmed,
		    		// loses its outer quotes and has the escaped quote undone, which leaves
		    		// /a/it's.mp4.
		    		filePath = filePath.replaceAll("^'|'$", "").replace("'\\''", "'").replace("\\\\", "\\");
		    		FFmpegProbeResult in = ffprobe.probe(filePath);
		    		// Probe durations are in seconds, so an entry of 12.5 s adds 12,500,000,000
		    		// ns.
		    		total_duration_nano += in.getFormat().duration * TimeUnit.SECONDS.toNanos(1);
		    		System.out.println(Math.round(total_duration_nano) + " : " + filePath);
		    }
		} catch (IOException e) {
			// A read or probe failure is only printed; the merge below still runs with whatever
			// total was gathered so far.
			e.printStackTrace();
		}
		
		// -c copy on the output copies the streams without re-encoding them.
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true) // Override the output if it exists
				.addExtraArgs("-safe", "0")
				.addExtraArgs("-f", "concat") //  input video format
				.addInput(inputTextPath) // Filename, or a FFmpegProbeResult
				.addOutput(outputPath)
					
				  .addExtraArgs("-c", "copy")
			    .done();

		FFmpegExecutor executor = new FFmpegExecutor(ffmpeg, ffprobe);

		// Copied into a final local so the anonymous listener can capture it.
		final double f_total_duration_nano = total_duration_nano;
		// With a null monitor the listener falls back to a NullProgressMonitor, so the output here
		// goes to the console only.
		FFmpegJob job = executor.createJob(builder, new SWTProgressListener(null) {

		    @Override
		    public void progress(Progress progress, IProgressMonitor monitor) {
		        // Gives a fraction and not a percent, e.g. 6e9 ns out of 12e9 ns is 0.5, printed
		        // as 50%.
		        double percentage = progress.out_time_ns / f_total_duration_nano;

		        System.out.println(String.format(
		                "[%.0f%%] status:%s frame:%d time:%s ms fps:%.0f speed:%.2fx",
		                percentage * 100,
		                progress.status,
		                progress.frame,
		                FFmpegUtils.toTimecode(progress.out_time_ns, TimeUnit.NANOSECONDS),
		                progress.fps.doubleValue(),
		                progress.speed
		        ));
		    }
		});

		job.run();

	}
	


}
