/*
 * Cuts a time range out of a media file with ffmpeg stream copy and reports progress to an Eclipse
 * progress monitor. videoCutSSTO takes the given length as the progress base, or probes the file
 * when that length is under one second. It then builds and runs the ffmpeg job synchronously and
 * returns the job's final state. main cuts a fixed range from a fixed file.
 */
package com.brametix.javacv.ffmpeg.operator.deprecated;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.javacv.ffmpeg.SWTProgressListener;

import java.io.IOException;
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

public class VideoCutOperator {

    private static final Logger logger = LoggerFactory.getLogger(VideoCutOperator.class);

    /*
     * Usage Example:
     *  ffmpeg -ss 10 -to 60 -i /path/to/media-file.mp4 -c copy /path/to/clipped-file.mp4
     * */
    //비디오 자르기
    public FFmpegJob.State videoCutSSTO(String inputFilePath, long videoLengthSec, String startSec, String toSec, String outputPath, IProgressMonitor monitor) throws IOException {

        // A null monitor is replaced by a no-op one, so later calls need no null checks.
        IProgressMonitor progressMonitor = monitor;
        if(progressMonitor == null) progressMonitor = new NullProgressMonitor();

        FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
        FFprobe ffprobe = FFMpegInstance.getFFprobe();

        // Only a SubMonitor gets a 100-unit budget, matching the whole-percent steps reported
        // below.
        if(progressMonitor instanceof SubMonitor) {
            ((SubMonitor)progressMonitor).setWorkRemaining(100);
            ((SubMonitor)progressMonitor).setTaskName(inputFilePath);
        }

        double fDuration = videoLengthSec;
        // A length below one second, such as the -1 passed by main, triggers a probe; if the probe
        // fails the error is logged and the given value is kept.
        if(fDuration < 1.0) {
            try {
                FFmpegProbeResult probeResult = ffprobe.probe(inputFilePath);
                FFmpegFormat inFormat = probeResult.getFormat();
                fDuration = inFormat.duration;
            } catch (Exception e) {
                logger.error("probeResult.getFormat() error : "+inputFilePath);
            }
        }
        final double duration = fDuration;

        // startSec and toSec go to ffmpeg exactly as given, and -c copy asks for stream copy
        // without re-encoding.
        FFmpegBuilder builder = new FFmpegBuilder()

                .addExtraArgs("-ss", startSec)
                .overrideOutputFiles(true)
                .addInput(inputFilePath)
                .addExtraArgs("-to", toSec)
                .addOutput(outputPath)
                .addExtraArgs("-c", "copy")
                .done()
        ;

        logger.debug("videoCut:"+builder.build());

        FFmpegExecutor executor = new FFmpegExecutor(ffmpeg, ffprobe);

        FFmpegJob job = executor.createJob(builder, new SWTProgressListener(progressMonitor) {
            int gap = 0;
            // Duration in nanoseconds, the unit of out_time_ns; e.g. 600 s gives 6.0E11.
            final double duration_ns = duration * TimeUnit.SECONDS.toNanos(1);    // Calculate in nanoseconds

            @Override
            public void progress(Progress progress, IProgressMonitor monitor) {
                // Progress is measured against the whole input duration: at out_time 150 s of 600
                // s the percentage is 25, and with gap 20 the monitor gets worked(5).
                double percentage = progress.out_time_ns / duration_ns * 100;
                int diff = (int) percentage - gap;
                // Only positive steps are reported, so repeated or backward times add no work,
                // while gap still follows the latest value.
                if(diff > 0) monitor.worked(diff);
                gap = (int) percentage;
            }
        });

        // run blocks until ffmpeg exits, so done is called only after the job finishes.
        job.run();

        progressMonitor.done();

        return job.getState();
    }

    public static void main(String[] args) {
        String inMultiTxt = "E:\\[Movie]\\[중국영화]\\007 북경특급 2.Forbidden.City.Cop.1996.BluRay.1080p.x265.10bit.2Audio.MNHD-PAGEHD.mkv";
        String outFile = "d:\\cut1.mkv";

        VideoCutOperator op = new VideoCutOperator();
        try {
            op.videoCutSSTO(inMultiTxt, -1, "100", "500", outFile, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
