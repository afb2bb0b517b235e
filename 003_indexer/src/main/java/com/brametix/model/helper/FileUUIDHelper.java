package com.brametix.model.helper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 파일 ID 규칙. 파일명에 들어있는 UUID (8-4-4-4-12 자리 16진수)가 파일의 ID다. 무작위 UUID와,
 * 파일의 CRC32 8자리 뒤에 0을 채운 CRC32 UUID가 있다. 구버전은 CRC32 8자리만 ID로 썼다.
 */
public class FileUUIDHelper {

	public enum UUIDType {
		/** 무작위 UUID */
		UUID_RAND,
		/** CRC32 UUID: crc32-0000-0000-0000-000000000000 */
		UUID_CRC32,
		/** 구버전 ID: CRC32 8자리 */
		ONLY_CRC32,
		/** UUID가 아님 (예: 파일 경로) */
		NONE
	}

	private static final Pattern UUID_PATTERN = Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");
	private static final String CRC32_UUID_TAIL = "-0000-0000-0000-000000000000";

	/**
	 * 파일명에 들어있는 UUID, 없으면 빈 문자열
	 */
	public static String getUUIDFromFileName(String filePath) {
		Matcher matcher = UUID_PATTERN.matcher(new File(filePath).getName());
		return matcher.find() ? matcher.group() : "";
	}

	public static UUIDType getUUIDType(String id) {
		if (id != null && UUID_PATTERN.matcher(id).matches()) {
			return id.endsWith(CRC32_UUID_TAIL) ? UUIDType.UUID_CRC32 : UUIDType.UUID_RAND;
		}
		if (id != null && id.matches("[0-9a-fA-F]{8}")) {
			return UUIDType.ONLY_CRC32;
		}
		return UUIDType.NONE;
	}

	/**
	 * 구버전 CRC32 ID를 CRC32 UUID로 바꾼다.
	 */
	public static String getCRC32UUID(String crc32) {
		return crc32 + CRC32_UUID_TAIL;
	}
}
