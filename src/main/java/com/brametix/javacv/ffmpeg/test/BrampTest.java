/*
 * Drives ffmpeg through the net.bramp wrapper. One path walks a directory tree for movie files and
 * transcodes the first one into an H.264/AAC MP4. The other extracts a single file's audio as a
 * WAV, and main runs only this audio path. The ffmpeg and ffprobe handles come from
 * FFMpegInstance, each job is described with FFmpegBuilder and run by FFmpegExecutor, and any
 * exception is printed rather than thrown.
 */
package com.brametix.javacv.ffmpeg.test;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;

public class BrampTest {
	
	/**
	 * Walks the tree depth-first. listFiles gives null for a path that is not a readable
	 * directory, so such a path adds nothing, and a file is kept only when FileUtil.isMovieFile
	 * accepts its name.
	 */
	private static void collectVideoFilesRecursive(File directory, List<File> videoFiles) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectVideoFilesRecursive(file, videoFiles);
                } else if(FileUtil.isMovieFile(file.getName())) {
                	videoFiles.add(file);
                }
            }
        }
	}
	
	public static List<File> getMovieFileList(){
		String dirPath = "F:\\[A_BT]";
		dirPath = "F:\\TestFFMpeg";
		List<File> fileList = new ArrayList<>();
		File dir = new File(dirPath);
		collectVideoFilesRecursive(dir, fileList);
		return fileList;
	}
	
	
	public static void ffmpegTest() {
		
		List<File> fileList = getMovieFileList();

		try {
			// ffmpeg
			FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
			FFprobe ffprobe = FFMpegInstance.getFFprobe();
			int i = 0 ;
			Iterator<File> iterator = fileList.iterator();
			// Only the first file of the list is converted, and an empty list runs no job.
			if(iterator.hasNext()) {
				File file = iterator.next();
				if(i <= 2) {
					boolean isTsFile = file.getAbsolutePath().endsWith(".ts");

					// -fflags +discardcorrupt goes in as a global option. The output is AAC at
					// 192k and libx264 at 1000x900, with yadif deinterlacing, the veryfast preset
					// and +faststart.
					FFmpegBuilder fb = new FFmpegBuilder()
					.addExtraArgs("-fflags", "+discardcorrupt")
					.addInput(file.getAbsolutePath())
					.addOutput("e:\\a.mp4").setAudioCodec("aac")
					.addExtraArgs("-b:a", "192k")
					.setVideoCodec("libx264")
					.setVideoResolution(1000, 900)
					.addExtraArgs("-vf", "yadif=0:-1:0")
					.addExtraArgs("-preset", "veryfast")
					.addExtraArgs("-movflags", "+faststart")
					.done();
					
					final FFmpegExecutor executor = new FFmpegExecutor(ffmpeg, ffprobe);
					executor.createJob(fb).run();
					i++;
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void audio() {
		
		String filePath = "F:\\[A_Movie]\\Jap\\감각의 제국 다시보기.ts";

		try {
		    final FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
		    FFmpegBuilder fb = new FFmpegBuilder()
					.addInput(filePath)
					.addOutput("e:\\output.wav")
					.addExtraArgs("-ar", "16000")
					.addExtraArgs("-ac", "1")
					.addExtraArgs("-c:a", "pcm_s16le")
					.done();
		    
		    final FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);

		    executor.createJob(fb).run();
		    
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public static void main(String[] args) {

		audio();

	}

}
