/*
 * Extends the image entity with a gender classification for a detected face, held in a plain
 * property that starts null.
 */
package com.brametix.javacv.entity;

import com.brametix.entity.ImageEntity;
import com.brametix.javacv.type.GenderType;

/**
 * 성별 추출 얼굴 정보
 * 
 */
public class FaceEntity extends ImageEntity {
	GenderType genderType;
	
	public GenderType getGenderType() {
		return genderType;
	}

	public void setGenderType(GenderType genderType) {
		this.genderType = genderType;
	}
}
