package com.brametix.indexer;

import com.brametix.config.AppDirConfig;
import com.brametix.example.ImageIndexExample;
import com.brametix.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/** One fresh data folder for all tests of this JVM, set before anything opens the database. */
public class TestData {

	public static final File DIR;

	static {
		try {
			DIR = Files.createTempDirectory("brametix").toFile();
			System.setProperty(AppDirConfig.DATA_DIR_PROPERTY, DIR.getPath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A MovieFile row for the file; returns its UUID. */
	public static String addMovieFile(File file, String mediaType) throws Exception {
		String uuid = UUID.randomUUID().toString();
		ImageIndexExample.addMovieFile(file.getPath(), mediaType, null, null, DateUtils.getCurrentDate(), uuid);
		return uuid;
	}
}
