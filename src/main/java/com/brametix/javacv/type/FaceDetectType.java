/*
 * Declares five constants for choosing a face-detection mode.
 */
package com.brametix.javacv.type;

public enum FaceDetectType {
	MaleAndFemale, Male, Female, MaleOrFemale, None
}
