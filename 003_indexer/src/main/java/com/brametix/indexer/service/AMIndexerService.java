/*
 * Singleton service that keeps a Lucene image index, written through LireIndexWriter, in step with
 * the MovieFile table of the AMDB database. Index directories come from the brametixDataDir
 * setting and are cached in fields after the first lookup. imageReIndexing clears the index, adds
 * each row's cover and thumb images, then writes a marker document holding the current date.
 * getIndexedDate reads that marker back and caches it in lastIndexedDate, and checkIndexStatus
 * compares it with file dates to set indexStatus. similarImageSearch opens a new searcher for each
 * query.
 */
package com.brametix.indexer.service;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.dbs.helper.DBUtil;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyConfEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.indexer.IndexerType;
import com.brametix.indexer.lire.LireIndexField;
import com.brametix.indexer.lire.LireIndexSearcher;
import com.brametix.indexer.lire.LireIndexWriter;
import com.brametix.model.type.MediaType;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;
import com.brametix.util.time.BenchmarkTimer;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexNotFoundException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AMIndexerService implements IAMIndexerService {
	private final static Logger logger = Logger.getLogger(AMIndexerService.class.getName());
	private static AMIndexerService INSTANCE;

	/**
	 * Cache of the marker date. Empty means it has not been read yet, so getIndexedDate queries
	 * the index. It is reset to empty when a status check fails.
	 */
	public String lastIndexedDate = "";
	/**
	 * Value stored in the DOC_ID field of the marker document that records when the index was last
	 * rebuilt.
	 */
	public String INDEXED_INFO_KEY_VALUE = "index_log_info_brametix_key";
	/**
	 * Field name in the marker document that holds the rebuild date.
	 */
	public String INDEXED_INFO_DATA = "index_log_info_brametix_data";

	/**
	 * Last known index state, changed only by checkIndexStatus and imageReIndexing.
	 */
	IndexStatus indexStatus = IndexStatus.None;

	public static final String INDEX_BASE_DIRNAME = "index";
	private String indexBaseDir = "";
	/**
	 * Per-type directory caches for getIndexDirPath; empty means not resolved yet.
	 */
	private String indexLireDirPath = "";
	private String indexTimelineDirPath = "";

	private AMIndexerService() {

	}

	/**
	 * Creates the single instance lazily on the first call; the constructor is private, so this is
	 * the only way to get one.
	 */
	public static IAMIndexerService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AMIndexerService();
		}
		return INSTANCE;
	}

	/**
	 * Resolves and creates <brametixDataDir>/index. Once a non-empty path is cached it is returned
	 * unchanged. The result is empty if the setting or the data directory is missing.
	 */
	private String getIndexBaseDir() {

		try {
			MyConfEntity conf = AMDB.getMyConfDB().getMyConf("brametixDataDir");
			if (conf != null) {
				String brametixDataDirPath = conf.getConfValue();
				File brametixDataDir = new File(brametixDataDirPath);
				// The emptiness check makes the first successful resolution stick, so a later
				// change to the setting is not picked up.
				if (brametixDataDir.exists() && Utils.isEmpty(indexBaseDir)) {
					File indexBaseDirFile = new File(brametixDataDir,
							INDEX_BASE_DIRNAME);
					if (!indexBaseDirFile.exists()) {
						// Creates only the last level; the data directory itself must already
						// exist, as checked above.
						indexBaseDirFile.mkdir();
					}
					indexBaseDir = indexBaseDirFile.getCanonicalPath();
				}
			}

		} catch (IOException ioe)

		{
			logger.error(ioe);
		}
		return indexBaseDir;
	}

	@Override
	public String getIndexDirPath(IndexerType indexerType) {
		String checkDirPath = "";
		try {

			// Only Lire and Timeline have cache fields, so any other type is resolved, and its
			// folder created, on every call.
			if (indexerType == IndexerType.Lire) { // Lire
				checkDirPath = indexLireDirPath;
			} else if (indexerType == IndexerType.Timeline) { // TimeLine
				checkDirPath = indexTimelineDirPath;
			}

			// An empty value, including one stored after a failed resolution below, triggers
			// resolution again on the next call.
			if (Utils.isEmpty(checkDirPath)) {

				String indexBaseDirPath = getIndexBaseDir();

				if (Utils.isNotEmpty(indexBaseDirPath)) {
					File indexDirFile = new File(indexBaseDirPath, indexerType
							.getDirName());

					if (!indexDirFile.exists()) {
						indexDirFile.mkdir();
					}
					checkDirPath = indexDirFile.getCanonicalPath();
				}

				if (indexerType == IndexerType.Lire) { // Lire
					indexLireDirPath = checkDirPath;

				} else if (indexerType == IndexerType.Timeline) { // TimeLine
					indexTimelineDirPath = checkDirPath;
				}

			}

		} catch (IOException ioe) {
			logger.error(ioe);
		}
		return checkDirPath;
	}

	@Override
	public IndexStatus getIndexStatus() {
		return indexStatus;
	}

	@Override
	public void checkIndexStatus() {
		SqlSession session = AMDB
				.getConnection(IDBConnection.DBType.AMDB).openSession();

		Connection conn = session.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		BenchmarkTimer bm = new BenchmarkTimer();

		bm.start();

		try {

			// May throw IOException, or IndexNotFoundException when no index exists yet; both are
			// handled below.
			String indexedDate = getIndexedDate();
			if (Utils.isEmpty(indexedDate)) {
				indexStatus = IndexStatus.IndexOld; 
			}
			
			// count image-bearing files dated after the last indexing
			String sql = "select count(filePath) cnt from MovieFile where fileDate > ?"
					+ " and fileDate <= strftime('%Y-%m-%d', DATETIME('now')) "
					+ " and (cover not null or thumb not null)";

			// fileDate is compared as text with the marker date and with today formatted as
			// year-month-day, so rows dated in the future are not counted.
			ps = conn.prepareStatement(sql);
			ps.setString(1, indexedDate);

			rs = ps.executeQuery();
			if (rs.next()) {
				int existNewCnt = rs.getInt("cnt");
				// Any newer file with a cover or thumb makes the index stale; a count of zero
				// means it is current.
				if(existNewCnt>0) {
					indexStatus = IndexStatus.IndexOld;
					logger.debug(indexStatus.name()+"-exist updated image file:" + existNewCnt);					
				}else {
					indexStatus = IndexStatus.IndexLatest;
					logger.debug(indexStatus.name()+"-not exist updated image file:" + existNewCnt);
				}

			}

		} catch (IndexNotFoundException ine) {
			logger.error("Image index not found..");
			indexStatus = IndexStatus.IndexNotFound;
		} catch (IOException e) {
			// Clears the cached date so the next call reads the marker again; indexStatus keeps
			// its previous value.
			lastIndexedDate = "";
			e.printStackTrace();
		} catch (SQLException e) {
			lastIndexedDate = "";
			e.printStackTrace();
		} finally {
			// The result set, statement and connection are closed before the session is committed
			// and closed, whether or not the query succeeded.
			DBUtil.close(rs, ps, conn);
			session.commit();
			session.close();
		}

		bm.stop();
		logger.debug(indexStatus.name()+"-existUpdatedImage check (sec) : " + bm.getSeconds());

	}

	/**
	 * Pages through all movie files 1500 at a time and only prints counts; nothing is indexed.
	 */
	@Deprecated
	public void allReIndexing_deprecated() {
		SearchEntity sEntity = new SearchEntity();
		List<MovieFileEntity> list;

		int totalCnt = AMDB.getMovieFileDB().getMovieFileListCntByEntity(null,
				sEntity);
		System.out.println(totalCnt);

		int pageSize = 1500;
		// Ceiling division. For example, 3001 rows give 3001/1500 = 2 full pages plus one partial
		// page, so 3 pages starting at rows 0, 1500 and 3000. Zero rows give no pages.
		int totalPageNo = (totalCnt % pageSize == 0) ? totalCnt / pageSize
				: totalCnt / pageSize + 1;

		for (int pageNo = 1; pageNo <= totalPageNo; pageNo++) {
			int start = pageSize * (pageNo - 1);
			list = AMDB.getMovieFileDB().getMovieFileListByEntity(null,
					sEntity, start, pageSize);

			System.out.println(list.size());
		}
	}

	@Override
	public void imageReIndexing(IProgressMonitor monitor) {
		SqlSession session = AMDB.getConnection(IDBConnection.DBType.AMDB)
				.openSession();
		Connection conn = session.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		BenchmarkTimer bm = new BenchmarkTimer();

		bm.start();

		LireIndexWriter indexWriter = null;
		try {

			indexWriter = LireIndexWriter.getInstance();
			// The writer is a shared instance and is cleared before any row is added.
			indexWriter.clear();

			String countSql = "select count(filePath) cnt from MovieFile"
					+ " order by filePath";

			ps = conn.prepareStatement(countSql);

			rs = ps.executeQuery();
			int rowCount = rs.getInt("cnt");
			ps.close();
			rs.close();

			String sql = "select filePath, fileName, partNo, mediaType, cover, thumb"
					+ " from MovieFile" + " order by filePath";
			ps = conn.prepareStatement(sql);

			rs = ps.executeQuery();

			// rowCount is the total work; monitor.worked(1) advances it by one per row, whether or
			// not the row has images.
			monitor.beginTask("\uc601\uc0c1 \uc0c9\uc778\ud654 \uc791\uc5c5\uc911..", rowCount);

			int cnt = 0;
			while (rs.next()) {
				String filePath = rs.getString("filePath");
				String fileName = rs.getString("fileName");
				monitor.setTaskName(fileName);
				String mediaType = rs.getString("mediaType");
				byte[] cover = rs.getBytes("cover");
				byte[] thumb = rs.getBytes("thumb");

				MovieFileEntity entity = new MovieFileEntity();
				entity.setFilePath(filePath);

				entity.setMediaType(mediaType);
				entity.setCover(cover);
				entity.setThumb(thumb);

				// Cover and thumb are indexed as separate entries from the same entity, and the
				// boolean picks which one (true for cover). A row with both images adds two
				// entries; a row with neither adds none.
				if (cover != null) {
					indexWriter.addIndex(entity, true);
					logger.debug("Cover Image indexing : " + filePath);

				}

				if (thumb != null) {
					indexWriter.addIndex(entity, false);
					logger.debug("Thumb Image indexing : " + filePath);
				}

				cnt++;

				monitor.worked(1);
			}

			// insert last indexed date
			String updateDate = DateUtils.getCurrentDate();
			Document document = new Document();
			document.add(new StringField(LireIndexField.DOC_ID,
					INDEXED_INFO_KEY_VALUE, Field.Store.YES));
			document.add(new StringField(INDEXED_INFO_DATA, updateDate,
					Field.Store.YES));

			// The marker uses the reserved DOC_ID value so getIndexedDate can find it with a term
			// search.
			indexWriter.updateIndex(document);
			// Caching the date here lets later getIndexedDate calls skip the index search.
			lastIndexedDate = updateDate;

			bm.stop();
			logger.debug("image index complte (sec) : " + bm.getSeconds() + ","
					+ cnt);

			monitor.done();
			// The status becomes IndexLatest only after every row and the marker are written. Any
			// exception sets Error instead and skips monitor.done.
			this.indexStatus = IndexStatus.IndexLatest;

		} catch (Exception e) {
			e.printStackTrace();
			indexStatus = IndexStatus.Error;
		} finally {
			DBUtil.close(rs, ps, conn);
			session.commit();
			session.close();
		}

	}

	@Override
	public List<IndexEntity> similarImageSearch(MediaType mediaType, byte[] img) {
		LireIndexSearcher searcher = null;
		List<IndexEntity> docList = new ArrayList<IndexEntity>();
		try {
			// A new searcher is opened for each call and closed in finally; if an IOException
			// occurs, the empty list is returned.
			searcher = LireIndexSearcher.create();
			docList = searcher.search(mediaType, img);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (searcher != null) {
					searcher.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return docList;
	}

	@Override
	public String getIndexedDate() throws IOException {
		// Reads the marker only while the cache is empty; after a rebuild or a first read, the
		// cached value is returned.
		if (Utils.isEmpty(lastIndexedDate)) {
			LireIndexSearcher searcher = LireIndexSearcher.create();
			List<Document> retList = searcher.searchTerm(LireIndexField.DOC_ID,
					INDEXED_INFO_KEY_VALUE);
			// Only an exact single match is used; zero or several matches leave the cache empty,
			// so the caller gets an empty string.
			if (retList.size() == 1) {

				lastIndexedDate = retList.get(0).get(INDEXED_INFO_DATA);
			}
			searcher.close();
		}

		System.out.println("lastIndexedDate:" + lastIndexedDate);
		return lastIndexedDate;
	}

	public static void main(String[] args) throws IOException {

	}

}
