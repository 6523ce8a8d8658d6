/*
 * Single constant; toString gives the display text "192k" in place of the name.
 */
package com.brametix.javacv.encode.type;

public enum AudioBitRateType {
	B192("192k")
	;
	
	String display = "";
	
	public String getDisplay() {
		return display;
	}

	AudioBitRateType(String display){
		this.display = display;
	}
	
	public String toString() {
		return this.display;
	}
}
