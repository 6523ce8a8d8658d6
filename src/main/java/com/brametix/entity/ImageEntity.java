/*
 * Holds encoded image bytes; the array is stored and returned without copying.
 */
package com.brametix.entity;

public class ImageEntity {

	byte[] imageData = null;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
}
