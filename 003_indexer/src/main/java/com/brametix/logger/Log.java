/*
 * Sends user-facing messages to one log4j logger named after this class, at info or error level.
 */
package com.brametix.logger;

import org.apache.log4j.Logger;

/**
 * 사용자에게 알릴 메시지 로그
 */
public class Log {

	private static final Logger logger = Logger.getLogger(Log.class.getName());

	public static void sendInfo(String message) {
		logger.info(message);
	}

	public static void sendError(String message) {
		logger.error(message);
	}
}
