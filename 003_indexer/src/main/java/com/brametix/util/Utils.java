/*
 * Null-tolerant emptiness checks for strings and collections, where null and empty both count as
 * empty.
 */
package com.brametix.util;

import java.util.Collection;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(Collection<?> list) {
		return list != null && !list.isEmpty();
	}
}
