/*
 * Holds MP4 encode settings on top of the base entity: video codec, CRF, preset, frame size, frame
 * rate, and the audio codec, bit rate and channel layout, each with a default. Width and height
 * have no setters of their own. They change only as a side effect of setScreenSize when its string
 * parses.
 */
package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.AudioBitRateType;
import com.brametix.javacv.encode.type.AudioChannelType;
import com.brametix.javacv.encode.type.AudioCodecType;
import com.brametix.javacv.encode.type.EncodeType;
import com.brametix.javacv.encode.type.PresetType;
import com.brametix.javacv.encode.type.VideoCodecType;
import com.brametix.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mp4EncodeEntity extends AEncodeEntity {
		
	public Mp4EncodeEntity() {
		super(EncodeType.MP4);
	}
	
	VideoCodecType videoCodec = VideoCodecType.H264;
	
	public VideoCodecType getVideoCodec() {
		return videoCodec;
	}
	public void setVideoCodec(VideoCodecType videoCodec) {
		this.videoCodec = videoCodec;
	}
	
	int crf = 19;
	
	public int getCrf() {
		return crf;
	}
	public void setCrf(int crf) {
		this.crf = crf;
	}
	
	PresetType preset = PresetType.veryfast;
	
	public PresetType getPreset() {
		return preset;
	}
	public void setPreset(PresetType preset) {
		this.preset = preset;
	}
	
	String screenSize = "1080x720";
	
	public String getScreenSize() {
		return screenSize;
	}
	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
		// The string is stored even when it does not parse, and width and height then keep their
		// previous values. For "1920X1080" the lower-cased text yields 1920 and 1080. Each side
		// needs 3 to 5 digits, so "640x48" leaves both unchanged.
		if(Utils.isNotEmpty(screenSize)) {
			Pattern p = Pattern.compile("([0-9]{3,5})(x)([0-9]{3,5})");
			Matcher m = p.matcher(screenSize.toLowerCase());
			if(m.find()) {
				width = Integer.parseInt(m.group(1));
				height = Integer.parseInt(m.group(3));
			}
		}
	}
	 
	/**
	 * These defaults match the default screenSize string by hand; they are not derived from it,
	 * because the field initializer does not call setScreenSize.
	 */
	int width = 1080;
	
	public int getWidth() {
		return width;
	}

	int height = 720;

	public int getHeight() {
		return height;
	}
	
	int frameRate = 30;
	
	public int getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(int frameRate) {
		// Zero or negative rates are ignored without error, keeping the last accepted value, which
		// is 30 by default.
		if(frameRate > 0) {
			this.frameRate = frameRate;
		}
	}
	
	AudioCodecType audioCodec = AudioCodecType.AAC;
	
	public AudioCodecType getAudioCodec() {
		return audioCodec;
	}
	public void setAudioCodec(AudioCodecType audioCodec) {
		this.audioCodec = audioCodec;
	}
	
	AudioBitRateType audioBitRate = AudioBitRateType.B192; 
	
	public AudioBitRateType getAudioBitRate() {
		return audioBitRate;
	}
	public void setAudioBitRate(AudioBitRateType audioBitRate) {
		this.audioBitRate = audioBitRate;
	}
	
	AudioChannelType audioChannel = AudioChannelType.Stereo; 
	
	public AudioChannelType getAudioChannel() {
		return audioChannel;
	}
	public void setAudioChannel(AudioChannelType audioChannel) {
		this.audioChannel = audioChannel;
	}
}
