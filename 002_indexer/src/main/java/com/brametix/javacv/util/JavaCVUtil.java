/*
 * Silences FFmpeg's native log output through avutil's global log level.
 */
package com.brametix.javacv.util;

import org.bytedeco.ffmpeg.global.avutil;

public class JavaCVUtil {

	/**
	 * FFmpeg 로그 출력을 끈다.
	 */
	public static void setLogLevelQuiet() {
		avutil.av_log_set_level(avutil.AV_LOG_QUIET);
	}
}
