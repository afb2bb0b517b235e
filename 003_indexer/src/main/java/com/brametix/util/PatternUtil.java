package com.brametix.util;

public class PatternUtil {

	/**
	 * true only for one or more decimal digits; null and "" are not numbers.
	 */
	public static boolean isNum(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
