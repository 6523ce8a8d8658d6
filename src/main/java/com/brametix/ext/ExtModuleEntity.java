package com.brametix.ext;

import java.net.URL;

/**
 * 모듈 서버에서 받을 수 있는 파일
 */
public class ExtModuleEntity {

	URL url;

	public ExtModuleEntity(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}
}
