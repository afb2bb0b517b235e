package com.brametix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 오늘 날짜 (yyyy-MM-dd), MovieFile.fileDate와 같은 형식
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
