/*
 * Probes a media file with ffprobe and turns its first video stream, first audio stream and
 * container format into a VideoInfoEntity, then merges those values into a MovieFileEntity.
 * getVideoInfo produces the entity that settingVideoInfo consumes. The merge copies a value only
 * when it differs and is non-empty, and reports whether anything was written. main probes a fixed
 * path and prints the JSON form.
 */
package com.brametix.javacv.ffmpeg.operator;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.util.StringUtils;
import com.brametix.util.Utils;
import com.google.common.base.Objects;

import java.io.IOException;

import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.probe.FFmpegFormat;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.probe.FFmpegStream;

public class VideoInfoManager {

    /**
     * Throws IOException both when probing fails and when ffprobe reports an error; fields of
     * streams the file lacks are left unset on the returned entity.
     */
    public static VideoInfoEntity getVideoInfo(String filePath) throws IOException {
        VideoInfoEntity videoInfo = new VideoInfoEntity();

        FFprobe ffprobe = FFMpegInstance.getFFprobe();
        FFmpegProbeResult probeResult = ffprobe.probe(filePath);
        if(probeResult.hasError()) {
            throw new IOException("ProbeResult has error.");
        }

        //비디오 인코딩 정보 추출
        // Only the first video stream is read; the break stops at it.
        for (FFmpegStream video : probeResult.streams) {
            // Skips audio, subtitle and other non-video streams.
            if (video.codec_type != FFmpegStream.CodecType.VIDEO) continue;
            String video_codec_name = StringUtils.toUpperCase(video.codec_name);
            //논리적인 값
            int frame_rate = video.avg_frame_rate.intValue();
            videoInfo.setV_c_n(video_codec_name);
            // avg_frame_rate is a fraction truncated to an int, so 30000/1001 (about 29.97)
            // becomes 29.
            videoInfo.setF_r(frame_rate); //전송율 / 초
            videoInfo.setW(video.width);
            videoInfo.setH(video.height);
            videoInfo.setV_b_r(video.bit_rate);
            break;
        }

        //오디오 인코딩 정보 추출
        // Only the first audio stream is read, even in files with several audio tracks.
        for (FFmpegStream audio : probeResult.streams) {
            if (audio.codec_type != FFmpegStream.CodecType.AUDIO) continue;

            String audio_codec_name = StringUtils.toUpperCase(audio.codec_name);
            //논리적인 값
            videoInfo.setA_c_n(audio_codec_name);
            videoInfo.setA_b_r(audio.bit_rate); //비트율
            videoInfo.setS_r(audio.sample_rate);
            videoInfo.setA_ch(audio.channels);
            break;
        }

        //파일정보 추출
        FFmpegFormat format = probeResult.getFormat();
        // Without a format section the length, total bit rate and title stay unset.
        if (format != null) {
            // Duration in seconds is truncated, e.g. 125.8 becomes 125.
            int videoLengthInSeconds = Double.valueOf(format.duration).intValue();
            videoInfo.setVideoLengthFile(videoLengthInSeconds);
            long bit_rate = format.bit_rate;
            videoInfo.setB_r(bit_rate);
            String title = getMetaTag(format, "title");
            videoInfo.setTitle(title);
        }
        return videoInfo;
    }

    /**
     * Returns "" instead of null when the format or its tags are missing or the tag value is
     * empty, so the title set above is never null.
     */
    private static String getMetaTag(FFmpegFormat videoData, String metaTag) {
        if(videoData == null) return "";
        String value = "";
        if (videoData != null && videoData.tags != null) {
            value = videoData.tags.get(metaTag);
            if(Utils.isEmpty(value)) value = "";
        }
        return value;
    }

    /**
     * Returns false with no change for a null videoInfo; otherwise true when at least one setter
     * ran, so callers can tell whether the entity was modified.
     */
    public static boolean settingVideoInfo(MovieFileEntity entity, VideoInfoEntity videoInfo) {
        if(videoInfo == null) return false;
        boolean isChanged = false;
        // A field is overwritten only when the probed value differs and is non-empty, so an empty
        // probe result never clears a stored value.
        if(!Objects.equal(videoInfo.getV_c_n(), entity.getMetaVideoCodec()) && Utils.isNotEmpty(videoInfo.getV_c_n())) {
            entity.setMetaVideoCodec(videoInfo.getV_c_n());
            isChanged = true;
        }
        if(!Objects.equal(videoInfo.getA_c_n(), entity.getMetaAudioCodec()) && Utils.isNotEmpty(videoInfo.getA_c_n())) {
            entity.setMetaAudioCodec(videoInfo.getA_c_n());
            isChanged = true;
        }
        if(!Objects.equal(videoInfo.getScreenSize(), entity.getMetaScreenSize()) && Utils.isNotEmpty(videoInfo.getScreenSize())) {
            entity.setMetaScreenSize(videoInfo.getScreenSize());
            isChanged = true;
        }
        // A length of 0 is treated as unknown and never copied.
        if(!Objects.equal(videoInfo.getVideoLengthFile(), entity.getVideoLengthFile()) && videoInfo.getVideoLengthFile() != 0) {
            entity.setVideoLengthFile(videoInfo.getVideoLengthFile());
            isChanged = true;
        }
        if(!Objects.equal(videoInfo.getTitle(), entity.getMetaTitle()) && Utils.isNotEmpty(videoInfo.getTitle())) {
            entity.setMetaTitle(videoInfo.getTitle());
            isChanged = true;
        }
        // The encoder JSON is rebuilt and compared only when the total bit rate or the frame rate
        // is positive; otherwise the stored JSON is kept.
        if(videoInfo.getB_r() > 0 || videoInfo.getF_r() > 0) {
            String json = videoInfo.toJsonVideoInfo();
            if(!Objects.equal(json, entity.getMetaEncoder())) {
                entity.setMetaEncoder(json);
                isChanged = true;
            }
        }

        // The comment field is forced to this fixed marker, so any entity not yet carrying it
        // reports a change.
        if(!"8.0.5".equals(entity.getMetaComment())) {
            entity.setMetaComment("8.0.5");
            isChanged = true;
        }

        return isChanged;
    }


    /**
     * The second assignment replaces the first path before probing.
     */
    public static void main(String[] args) {
        String file = "F:\\TestFFMpeg\\AVC1 (1280x720) 30 AAC.mp4";
        file = "F:\\\u2605 DATA_CEN \u25b70 ~ 9\\test.mp4";
        try {
            VideoInfoEntity json = VideoInfoManager.getVideoInfo(file);
            System.out.println(json.toJsonVideoInfo());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
