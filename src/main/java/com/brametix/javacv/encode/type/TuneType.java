/*
 * Encoder tune options, each carrying a Korean description that getDisplay and toString return.
 * The ssim entry has an empty description, so its toString is empty.
 */
package com.brametix.javacv.encode.type;

public enum TuneType {
	film("고품질 영화 콘텐츠에 사용; 디블로킹 감소")
	, animation("만화에 적합함; 더 높은 디블로킹 및 더 많은 참조 프레임 사용")
	, grain("오래되고 거친 필름 소재의 곡물 구조를 보존합니다")
	, stillimage("슬라이드쇼와 같은 콘텐츠에 적합")
	, fastdecode("특정 필터를 비활성화하여 더 빠른 디코딩을 허용합니다")
	, zerolatency("빠른 인코딩 및 저지연 스트리밍에 적합")
	, psnr("이것은 코덱 개발에만 사용되므로 무시하십시오.")
	, ssim("")
	;
	
	String display = "";
	
	public String getDisplay() {
		return display;
	}

	TuneType(String display){
		this.display = display;
	}
	
	public String toString() {
		return this.display;
	}
}
