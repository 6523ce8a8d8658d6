/*
 * Single constant; toString gives the display text, here the same as its name.
 */
package com.brametix.javacv.encode.type;

public enum AudioCodecType {
	AAC("AAC")
	;
	
	String display = "";
	
	public String getDisplay() {
		return display;
	}

	AudioCodecType(String display){
		this.display = display;
	}
	
	public String toString() {
		return this.display;
	}
}
