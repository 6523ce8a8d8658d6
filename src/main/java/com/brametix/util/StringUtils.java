package com.brametix.util;

public class StringUtils {

	/**
	 * null 이면 null 을 그대로 돌려준다.
	 */
	public static String toUpperCase(String str) {
		return str == null ? null : str.toUpperCase();
	}

	/**
	 * Pads on the left with padStr until the text is size characters long, e.g. ("ab", 4, " ")
	 * gives "  ab". Longer text is returned as it is.
	 */
	public static String getLPad(String str, int size, String padStr) {
		StringBuilder sb = new StringBuilder();
		String text = str == null ? "" : str;
		while (sb.length() + text.length() < size) {
			sb.append(padStr);
		}
		return sb.append(text).toString();
	}
}
