/*
 * Declares two constants, TIME and CNT, for selecting timeline generation.
 */
package com.brametix.javacv.type;

public enum TimelineGenerateType {
	TIME, CNT
}
