/*
 * Maps an indexer type to its own folder under the configured index base directory, creating
 * missing folders on the way, and returns that path.
 */
package com.brametix.indexer.service.impl;

import com.brametix.config.AppDirConfig;
import com.brametix.indexer.entity.IndexerType;

import java.io.File;

public class AMIndexHelper {

	/**
	 * <index base dir>/<dirName>, made on demand
	 */
	public static String getIndexDirPath(IndexerType indexerType) {
		File dir = new File(AppDirConfig.getInstance().getIndexBaseDir(), indexerType.getDirName());
		dir.mkdirs();
		return dir.getPath();
	}
}
