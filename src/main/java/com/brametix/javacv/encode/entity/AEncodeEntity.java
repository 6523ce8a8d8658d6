/*
 * Holds the base settings for an encode job. The encode type is fixed when the object is built and
 * cannot be changed. The save folder path and merge file name are mutable strings that start
 * empty.
 */
package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.EncodeType;

public class AEncodeEntity {
	EncodeType encodeType;
	
	public AEncodeEntity(EncodeType encodeType) {
		this.encodeType = encodeType;
	}

	public EncodeType getEncodeType() {
		return encodeType;
	}
	
	/**
	 * Starts as an empty string rather than null; the setter stores whatever it is given, null
	 * included.
	 */
	String saveFolderPath = "";
	
	public String getSaveFolderPath() {
		return saveFolderPath;
	}

	public void setSaveFolderPath(String saveFolderPath) {
		this.saveFolderPath = saveFolderPath;
	}

	String mergeFileName = "";
	
	public String getMergeFileName() {
		return mergeFileName;
	}

	public void setMergeFileName(String mergeFileName) {
		this.mergeFileName = mergeFileName;
	}
}
