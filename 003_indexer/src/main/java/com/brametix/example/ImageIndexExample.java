/*
 * Seeds the application's SQLite database with plain JDBC statements run inside a MyBatis session,
 * then drives the image indexer service. main sets the data-folder property from the first
 * argument, records that folder in MyConf, and inserts one MovieFile row per later argument with
 * the image as its cover. It then reindexes all images and runs one similar-image search with the
 * first cover. The tests also use the static helpers setConf, addMovieFile and update to prepare
 * their data.
 */
package com.brametix.example;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.IndexEntity;
import com.brametix.indexer.service.AMIndexerService;
import com.brametix.indexer.service.IAMIndexerService;
import com.brametix.model.type.MediaType;
import com.brametix.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The application's part, and no more: a data folder, one MovieFile row per given cover image, the
 * brametixDataDir setting, then the image reindex and one similar-image search.
 * Usage: ImageIndexExample <data folder> <cover.jpg>...
 */
public class ImageIndexExample {

	public static void main(String[] args) throws Exception {
		// This is set first, so every later lookup of the data folder sees the command-line value.
		System.setProperty(AppDirConfig.DATA_DIR_PROPERTY, args[0]);
		setConf("brametixDataDir", AppDirConfig.getInstance().getDataDir().getPath());
		for (int i = 1; i < args.length; i++) {
			File cover = new File(args[i]);
			// Each row gets a fresh random UUID, today's date and no thumbnail; with only the
			// folder argument given, the loop adds nothing.
			addMovieFile(cover.getAbsolutePath(), MediaType.Movie.name(), Files.readAllBytes(cover.toPath()), null,
					DateUtils.getCurrentDate(), UUID.randomUUID().toString());
		}

		IAMIndexerService service = AMIndexerService.getInstance();
		service.imageReIndexing(new NullProgressMonitor());
		System.out.println("index status : " + service.getIndexStatus());

		// args[1] is the first cover, so with no cover argument this line throws
		// ArrayIndexOutOfBoundsException.
		List<IndexEntity> hits = service.similarImageSearch(MediaType.Movie, Files.readAllBytes(new File(args[1]).toPath()));
		for (IndexEntity hit : hits) {
			System.out.println(hit.getHitScore() + "\t" + hit.getDocId() + "\t" + hit.getImageType());
		}
	}

	public static void setConf(String key, String value) throws SQLException {
		// SQLite's insert or replace swaps out a row that conflicts on a unique key instead of
		// failing.
		update("insert or replace into MyConf (confKey, confValue) values (?, ?)", key, value);
	}

	public static void addMovieFile(String filePath, String mediaType, byte[] cover, byte[] thumb, String fileDate,
			String fileUUID) throws SQLException {
		// partNo is left out of the insert, and fileName is the last path element, for example
		// a.mp4 for /m/a.mp4.
		update("insert or replace into MovieFile (filePath, fileName, mediaType, cover, thumb, fileDate, fileUUID)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", filePath, new File(filePath).getName(), mediaType, cover, thumb,
				fileDate, fileUUID);
	}

	/**
	 * Runs one statement with its values as parameters.
	 */
	public static void update(String sql, Object... values) throws SQLException {
		// openSession(true) turns on autocommit, so each change is committed by executeUpdate; the
		// statement closes before the session.
		try (SqlSession session = AMDB.getConnection(IDBConnection.DBType.AMDB).openSession(true)) {
			Connection conn = session.getConnection();
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++) {
					// JDBC parameters are 1-based, hence i + 1, and values go to setObject
					// unchanged, nulls included.
					ps.setObject(i + 1, values[i]);
				}
				ps.executeUpdate();
			}
		}
	}
}
