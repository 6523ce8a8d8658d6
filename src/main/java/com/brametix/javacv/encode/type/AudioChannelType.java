/*
 * Lists audio channel layouts, each pairing the label that toString returns with a channel count
 * from 1 to 8, plus per-codec subsets.
 */
package com.brametix.javacv.encode.type;

import java.util.LinkedList;
import java.util.List;

public enum AudioChannelType {
	Mono("Mono", 1)
	, Stereo("Stereo", 2)
	, SixChannel("5.1채널", 6)
	, EightChannel("7.1채널", 8)
	;
	
	String display = "";
	
	public int getChannel() {
		return channel;
	}

	int channel;
	
	public String getDisplay() {
		return display;
	}

	AudioChannelType(String display, int channel){
		this.display = display;
		this.channel = channel;
	}
	
	public String toString() {
		return this.display;
	}
	
	/**
	 * Builds a new list on every call, so a caller can change it without affecting others. Only
	 * mono and stereo are offered for MP3.
	 */
	public static List<AudioChannelType> getMp3Type(){
		List<AudioChannelType> list = new LinkedList<AudioChannelType>();
		list.add(AudioChannelType.Mono);
		list.add(AudioChannelType.Stereo);
		return list;
	}
	
	/**
	 * Returns all four layouts as a fresh list, in declaration order.
	 */
	public static List<AudioChannelType> getAACType(){
		List<AudioChannelType> list = new LinkedList<AudioChannelType>();
		list.add(AudioChannelType.Mono);
		list.add(AudioChannelType.Stereo);
		list.add(AudioChannelType.SixChannel);
		list.add(AudioChannelType.EightChannel);
		return list;
	}

}
