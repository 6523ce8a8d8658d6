package com.brametix.javacv.ffmpeg.operator.deprecated;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.javacv.ffmpeg.SWTProgressListener;
import com.brametix.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.progress.Progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Joins the files named in an ffmpeg concat list without re-encoding and reports progress against
 * their summed length.
 */
public class VideoMergeOperator {
    /**
     * Starts at 1E06 ns rather than zero, so the progress divisor is never zero when no duration
     * could be probed; each merge starts it over.
     */
    double total_duration_nano = 1E06;

    //비디오 Merge
    public FFmpegJob.State videoMerge(String inMultiTxt, String outputPathExceptExt, IProgressMonitor monitor) throws IOException {

        total_duration_nano = 1E06;
        IProgressMonitor progressMonitor = monitor;
        if(progressMonitor == null) progressMonitor = new NullProgressMonitor();

        FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
        FFprobe ffprobe = FFMpegInstance.getFFprobe();

        // Falls back to mp4; otherwise the output takes the extension of the last listed file that
        // was read.
        String ext = "mp4";
        File inputFile = new File(inMultiTxt);
        try (BufferedReader br = new BufferedReader(new FileReader(inputFile))) {
            String strLine;
            //한줄씩 줄바꿈해서 읽기
            while ((strLine = br.readLine()) != null) {
                // Strips the leading "file" keyword of a concat line and undoes its quoting; blank and
                // "#" comment lines are skipped. A read or probe failure ends the scan, keeping the
                // totals so far.
                String filePath = strLine.replaceAll("^(file)", "");
                filePath = filePath.trim();
                if(filePath.isEmpty() || filePath.startsWith("#")) continue;
                filePath = filePath.replaceAll("^'|'$", "").replace("'\\''", "'").replace("\\\\", "\\");

                FFmpegProbeResult probeResult = ffprobe.probe(filePath);

                // Adds each duration in nanoseconds; two 60 s files give 1.2e11 plus the initial
                // 1E06.
                total_duration_nano += probeResult.getFormat().duration * TimeUnit.SECONDS.toNanos(1);
                ext = FileUtil.getFileExt(filePath);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Any extension on the given path is replaced by the collected one.
        String outputPath = FileUtil.getExceptExt(outputPathExceptExt)+"."+ext;

        if(progressMonitor instanceof SubMonitor) {
            ((SubMonitor)progressMonitor).setWorkRemaining(100);
            ((SubMonitor)progressMonitor).setTaskName(outputPath);
        }
        // "-f concat" reads the input as a file list. "-safe 0" lets that list use absolute paths.
        FFmpegBuilder builder = new FFmpegBuilder()

                .overrideOutputFiles(true)

                //To concat only video files and make a new video file, make concat.txt
                /*
                Example:

                # this is a comment
                file '/path/to/file1.mp4'
                file '/path/to/file2.mp4'
                file '/path/to/file3.mp4'

                Then run the following (-c copy means no transcoding is requested):
                 ffmpeg -f concat -safe 0 -i /path/to/concat.txt -c copy /path/to/output.mp4
                */
                .addExtraArgs("-safe", "0")
                .addExtraArgs("-f", "concat")
                .addInput(inMultiTxt)

                .addOutput(outputPath)
                //-c copy means no transcoding is requested
                .addExtraArgs("-c", "copy")

                .done()
        ;

        FFmpegExecutor executor = new FFmpegExecutor(ffmpeg, ffprobe);

        FFmpegJob job = executor.createJob(builder, new SWTProgressListener(progressMonitor) {
            int gap = 0;

            @Override
            public void progress(Progress progress, IProgressMonitor monitor) {
                double percentage = progress.out_time_ns / VideoMergeOperator.this.total_duration_nano * 100;
                // The increment since the last callback is passed without a positivity check.
                monitor.worked((int) percentage-gap);
                gap = (int) percentage;
            }
        });

        job.run();

        progressMonitor.done();

        return job.getState();
    }
}
