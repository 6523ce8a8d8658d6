/*
 * Declares two gender constants, Male and Female, for use elsewhere.
 */
package com.brametix.javacv.type;

public enum GenderType {
	Male, Female
}
