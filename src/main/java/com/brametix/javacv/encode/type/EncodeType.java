/*
 * toString gives the display text, so lists and joined strings show "None" or "MP4".
 */
package com.brametix.javacv.encode.type;

public enum EncodeType {
	None("None")
	, MP4("MP4")
	;
	
	String display = "";
	
	public String getDisplay() {
		return display;
	}

	EncodeType(String display){
		this.display = display;
	}
	
	public String toString() {
		return this.display;
	}
}
