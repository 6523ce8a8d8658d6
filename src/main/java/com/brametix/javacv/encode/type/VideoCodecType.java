/*
 * Single constant; toString gives "H.264", which differs from the constant's name H264.
 */
package com.brametix.javacv.encode.type;

public enum VideoCodecType {
	H264("H.264")
	;
	
	String display = "";
	
	public String getDisplay() {
		return display;
	}

	VideoCodecType(String display){
		this.display = display;
	}
	
	public String toString() {
		return this.display;
	}
}
