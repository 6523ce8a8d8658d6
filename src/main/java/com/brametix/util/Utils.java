/*
 * null and the empty string both count as empty; whitespace does not.
 */
package com.brametix.util;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
