package com.brametix.config;

import java.io.File;

/**
 * 애플리케이션 데이타 폴더. 시스템 속성 brametix.dataDir (없으면 작업 폴더의 data)가 가리키며,
 * 데이타베이스 파일과 인덱스 폴더가 이 안에 있다.
 */
public class AppDirConfig {

	public static final String DATA_DIR_PROPERTY = "brametix.dataDir";

	private static AppDirConfig INSTANCE;

	public static synchronized AppDirConfig getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AppDirConfig();
		}
		return INSTANCE;
	}

	public File getDataDir() {
		File dir = new File(System.getProperty(DATA_DIR_PROPERTY, "data")).getAbsoluteFile();
		dir.mkdirs();
		return dir;
	}

	/**
	 * <data folder>/index, made on demand
	 */
	public String getIndexBaseDir() {
		File dir = new File(getDataDir(), "index");
		dir.mkdirs();
		return dir.getPath();
	}
}
