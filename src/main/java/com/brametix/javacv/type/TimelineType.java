package com.brametix.javacv.type;

/**
 * Auto: 자동 추출, User: 사용자 등록
 */
public enum TimelineType {
	Auto, User
}
