/*
 * Output frame sizes offered as choices. Each has a display label returned by toString, plus a
 * width and height in pixels.
 */
package com.brametix.javacv.encode.type;

public enum ScreenSizeType {
	/**
	 * The first three entries hold -1 for both sides, so their getWidth and getHeight give no
	 * usable pixel size.
	 */
	Orign("원본 유지", -1, -1)
	, WidthBase("가로 폭 맞춤", -1, -1)
	, HeightBase("세로 폭 맞춤", -1, -1)
	, S640x480("640x480 (VGA)", 640, 480)
	, S800x600("800x600 (SVGA)", 800, 600)
	, S1280x720("1280x720 (HD, 720p)", 1280, 720)
	, S1920x1080("1920x1080 (Full HD, 1080p)", 1920, 1080)
	;
	
	String display = "";
	int width = 0;
	int height = 0;
	
	ScreenSizeType(String display, int width, int height){
		this.display = display;
		this.width = width;
		this.height = height;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public String getDisplay() {
		return display;
	}

	public String toString() {
		return this.display;
	}
}
