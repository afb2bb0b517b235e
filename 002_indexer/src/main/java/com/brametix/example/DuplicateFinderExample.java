package com.brametix.example;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.LireIndexer;
import com.brametix.model.type.MediaType;
import com.brametix.util.DateUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The application's part, and no more: a data folder, one MovieFile row per given video, then
 * the LIRE frame indexing and the search for duplicate videos.
 * Usage: DuplicateFinderExample <data folder> <video>...
 */
public class DuplicateFinderExample {

	public static void main(String[] args) throws Exception {
		System.setProperty(AppDirConfig.DATA_DIR_PROPERTY, args[0]);
		for (int i = 1; i < args.length; i++) {
			String path = new File(args[i]).getAbsolutePath();
			ImageIndexExample.addMovieFile(path, MediaType.Movie.name(), null, null, DateUtils.getCurrentDate(),
					UUID.randomUUID().toString());
		}

		LireIndexer indexer = AMIndexerManager.getLireIndexer();
		indexer.imageIndexing(new NullProgressMonitor());
		List<DuplicateEntity> groups = indexer.findAllDuplicates(new NullProgressMonitor());
		for (DuplicateEntity group : groups) {
			System.out.println("group " + group.getSeq() + ":");
			for (MovieFileEntity file : group.getFileList()) {
				System.out.println("\t" + file.getFilePath());
			}
		}
		AMIndexerManager.closeAll();
	}
}
