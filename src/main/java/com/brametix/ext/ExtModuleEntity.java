package com.brametix.ext;

import java.net.URL;

/**
 * 모듈 서버에서 받을 수 있는 파일
 */
public class ExtModuleEntity {

	String fileName;
	URL url;

	public ExtModuleEntity(String fileName, URL url) {
		this.fileName = fileName;
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public URL getUrl() {
		return url;
	}
}
