package com.brametix.entity;

import com.google.gson.Gson;

/**
 * ffprobe 로 읽은 인코딩 정보
 */
public class VideoInfoEntity {

	/** video codec name */
	String v_c_n = "";
	/** frame rate */
	int f_r = 0;
	int w = 0;
	int h = 0;
	/** video bit rate */
	long v_b_r = 0;
	/** audio codec name */
	String a_c_n = "";
	/** audio bit rate */
	long a_b_r = 0;
	/** sample rate */
	int s_r = 0;
	/** audio channels */
	int a_ch = 0;
	/** total bit rate */
	long b_r = 0;
	String title = "";
	/** 초 단위 */
	long videoLengthFile = 0;

	public String getV_c_n() {
		return v_c_n;
	}
	public void setV_c_n(String v_c_n) {
		this.v_c_n = v_c_n;
	}
	public int getF_r() {
		return f_r;
	}
	public void setF_r(int f_r) {
		this.f_r = f_r;
	}
	public void setW(int w) {
		this.w = w;
	}
	public void setH(int h) {
		this.h = h;
	}
	public void setV_b_r(long v_b_r) {
		this.v_b_r = v_b_r;
	}
	public String getA_c_n() {
		return a_c_n;
	}
	public void setA_c_n(String a_c_n) {
		this.a_c_n = a_c_n;
	}
	public void setA_b_r(long a_b_r) {
		this.a_b_r = a_b_r;
	}
	public void setS_r(int s_r) {
		this.s_r = s_r;
	}
	public void setA_ch(int a_ch) {
		this.a_ch = a_ch;
	}
	public long getB_r() {
		return b_r;
	}
	public void setB_r(long b_r) {
		this.b_r = b_r;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getVideoLengthFile() {
		return videoLengthFile;
	}
	public void setVideoLengthFile(long videoLengthFile) {
		this.videoLengthFile = videoLengthFile;
	}

	/**
	 * "1280x720", empty while the size is unknown.
	 */
	public String getScreenSize() {
		if (w < 1 || h < 1) return "";
		return w + "x" + h;
	}

	public String toJsonVideoInfo() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		return "VideoInfoEntity " + toJsonVideoInfo();
	}
}
