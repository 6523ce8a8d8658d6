/*
 * Plain holder of one video file's details. MovieFileDB writes it whole to JSON with Gson, so each
 * field name is also a key in the stored document; the thumbnail test reads metaVideoCodec and
 * videoLengthFile back by those names.
 */
package com.brametix.entity;

/**
 * 동영상 파일 정보
 */
public class MovieFileEntity {

	/**
	 * Used as the file name of both the stored JSON and the thumbnail clip, so it has to be valid
	 * inside a path.
	 */
	String docId = "";
	String filePath = "";
	/**
	 * Strings start empty rather than null, so readers can compare them without a null check
	 * unless a setter was given null.
	 */
	String mediaType = "";
	String metaVideoCodec = "";
	String metaAudioCodec = "";
	String metaScreenSize = "";
	String metaTitle = "";
	String metaEncoder = "";
	String metaComment = "";
	/**
	 * 초 단위, 0 은 미확인
	 */
	Long videoLengthFile = 0L;
	/**
	 * Gson stores this under the key isVirtual, while the accessors are isVirtual() and
	 * setVirtual(); the thumbnail test expects no clip for a virtual entity.
	 */
	boolean isVirtual = false;

	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMetaVideoCodec() {
		return metaVideoCodec;
	}
	public void setMetaVideoCodec(String metaVideoCodec) {
		this.metaVideoCodec = metaVideoCodec;
	}

	public String getMetaAudioCodec() {
		return metaAudioCodec;
	}
	public void setMetaAudioCodec(String metaAudioCodec) {
		this.metaAudioCodec = metaAudioCodec;
	}

	public String getMetaScreenSize() {
		return metaScreenSize;
	}
	public void setMetaScreenSize(String metaScreenSize) {
		this.metaScreenSize = metaScreenSize;
	}

	public String getMetaTitle() {
		return metaTitle;
	}
	public void setMetaTitle(String metaTitle) {
		this.metaTitle = metaTitle;
	}

	public String getMetaEncoder() {
		return metaEncoder;
	}
	public void setMetaEncoder(String metaEncoder) {
		this.metaEncoder = metaEncoder;
	}

	public String getMetaComment() {
		return metaComment;
	}
	public void setMetaComment(String metaComment) {
		this.metaComment = metaComment;
	}

	public Long getVideoLengthFile() {
		return videoLengthFile;
	}
	public void setVideoLengthFile(Long videoLengthFile) {
		this.videoLengthFile = videoLengthFile;
	}

	public boolean isVirtual() {
		return isVirtual;
	}
	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}
}
