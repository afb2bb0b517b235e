/*
 * Backs up user timeline entries to JSON and later restores them into a rebuilt timeline index.
 * backup writes the current list to userTimelineList.json and its size to backprop.ini under
 * userTimelineCount, both in a backup folder under the index base directory. isNeedBackup compares
 * that stored count and the JSON file's age with the live data. repair requires the JSON file,
 * deletes the timeline index directory, and re-adds each saved entry after matching it to a media
 * file record and regenerating its thumbnail.
 */
package com.brametix.indexer.service.repair;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.AMTimelineIndexer;
import com.brametix.indexer.service.impl.AMIndexHelper;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.operator.ImageExtractor;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AMTimelineIndexRepair {
	static final Logger logger = LoggerFactory.getLogger(AMTimelineIndexRepair.class);

	public static void repair() {
		File backupFile = getBackupFile();
		// The check comes before the delete, so a missing backup leaves the existing index
		// untouched.
		if(backupFile == null || !backupFile.exists()) {
			logger.warn("타임라인의 백업 파일을 찾을수 없습니다.");
			return;
		}
		
		try {
			String dirPath = AMIndexHelper.getIndexDirPath(AMTimelineIndexer.INDEXER_TYPE);
			FileUtil.delete(dirPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("사용자 타임라인을 복원합니다.");
				
				try(Reader reader = new FileReader(backupFile)) {
					Gson gson = new Gson();
					// The anonymous TypeToken subclass captures the generic List<TimelineEntity>
					// type, so Gson builds typed entities rather than maps.
					Type listType = new TypeToken<List<TimelineEntity>>(){}.getType();
					List<TimelineEntity> timelineList = gson.fromJson(reader, listType);
					monitor.beginTask("사용자 타임라인 복원..",  timelineList.size());
					for(TimelineEntity entity : timelineList) {
						List<MovieFileEntity> mFileList = AMDB.getMovieFileDB().getMovieFileFromUUID(entity.getMediaId());
						if(mFileList.isEmpty()) {
							logger.warn("타임라인에 해당하는 미디어 정보를 찾을수 없습니다 - " + entity.getMediaId());
							continue;
						}
						// When several media records share the id, only the first is used.
						MovieFileEntity mFile = mFileList.get(0);
						File file = new File(mFile.getFilePath());
						if(!file.exists()) {
							logger.warn("타임라인을 위한 파일이 존재하지 않습니다. - " + mFile.getFilePath());
							continue;
						}
						// The path from the current database record replaces whatever path was
						// saved in the backup.
						entity.setFilePath(mFile.getFilePath());
						// The returned entity replaces the loop variable, so the index receives
						// the thumbnail that was just extracted at the indexer's timeline width
						// and height.
						entity = ImageExtractor.extractTimelineImage(mFile.getFilePath(), entity, 
								AMTimelineIndexer.THUMB_TIMELINE_WIDTH, AMTimelineIndexer.THUMB_TIMELINE_HEIGHT);
						AMIndexerManager.getAMTimelineIndexer().updateIndex(entity);
						logger.debug("타임라인 repair - " + entity.getTimeStr() + "|" + entity.getTimeEndStr() + " - " + mFile.getFilePath());
						// Skipped entries add no progress, so the bar can finish short of its
						// total.
						monitor.worked(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Called after the catch as well, since an IOException is printed and not
				// rethrown.
				monitor.done();
			}
		};
		ThreadUtil.runProgressDialog(runnable, false);
	}

	/**
	 * Prints each backed-up entry, and for entries whose saved path is non-empty also prints
	 * whether that path exists on disk.
	 */
	public static void readTest() {
		File backupFile = getBackupFile();
		try(Reader reader = new FileReader(backupFile)) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<TimelineEntity>>(){}.getType();
			List<TimelineEntity> timelineList = gson.fromJson(reader, listType);
			for(TimelineEntity entity : timelineList) {
				System.out.println(entity);
				String filePath = entity.getFilePath();
				if(Utils.isNotEmpty(filePath)) {
					Path path = Paths.get(filePath);
					boolean isExist = Files.exists(path);
					System.out.println(isExist + " - " + filePath);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns whole elapsed days since the backup's last modification, truncated, or -1 when the
	 * file is missing or its attribute can't be read. A file modified 4 days and 23 hours ago
	 * gives 4.
	 */
	protected static long backupFileDurationDay() {
		File backupFile = getBackupFile();
		if(!backupFile.exists()) {
			return -1;
		}
		try {
			FileTime lastModifiedTime = (FileTime) Files.getAttribute(backupFile.toPath(), "lastModifiedTime");
			Date fileDate = new Date(lastModifiedTime.toMillis());
			System.out.println(fileDate);
			LocalDateTime fileDateTime = LocalDateTime.ofInstant(fileDate.toInstant(), ZoneId.systemDefault());
	    	LocalDateTime currentDateTime = LocalDateTime.now();
	    	
	    	Duration duration = Duration.between(fileDateTime, currentDateTime);
	    	return duration.toDays();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static boolean isNeedBackup() {
		List<TimelineEntity> list = AMIndexerManager.getAMTimelineIndexer().getUserTimelineExceptImageList();
		final int currentDataCnt = list.size();
		// With no live user timelines there is nothing to save, so no backup is needed.
		if(currentDataCnt < 1) {
			return false;
		}
		
		// backup only when there are more timelines than backed up or the backup is older than 4 days
		int backupDataCnt = getBackupTotalCount();
		// With 10 live entries and a stored count of 10, a 4-day-old file gives false and a
		// 5-day-old file gives true. A stored count of -1, from a missing or unreadable properties
		// file, is below any positive count and forces true.
		if(currentDataCnt <= backupDataCnt && backupFileDurationDay() <= 4) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 when the properties file is missing, the value fails PatternUtil.isNum, or
	 * reading fails.
	 */
	private static int getBackupTotalCount() {
		File propFile = getBackupPropFile();
		if(!propFile.exists()) {
			return -1;
		}
		Properties properties = new Properties();
        try(InputStream input = new FileInputStream(propFile)){
            properties.load(input);
            String val = (String) properties.get("userTimelineCount");
            if(PatternUtil.isNum(val)) {
            	return Integer.parseInt(val);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
	}

	public static void backup() throws IOException {
		List<TimelineEntity> list = AMIndexerManager.getAMTimelineIndexer().getUserTimelineExceptImageList();
		
		File propFile = getBackupPropFile();
		Properties properties = new Properties();
		// The count is written before the JSON, and a failed write is only printed, so the JSON is
		// still produced afterward.
		properties.setProperty("userTimelineCount", String.valueOf(list.size()));
		try(OutputStream output = new FileOutputStream(propFile)) {
            properties.store(output, "Index backup info");
        } catch (IOException e) {
            e.printStackTrace();
        }

		Gson gson = new Gson();
		File backupFile = getBackupFile();
		if(backupFile == null) {
			throw new IOException("타임라인을 위한 백업 파일을 생성할수 없습니다.");
		}
		// The old file is deleted before FileWriter recreates it. FileReader in repair reads it
		// back with the same default platform charset.
		if(backupFile.exists()) backupFile.delete();
		
		try(FileWriter writer = new FileWriter(backupFile)) {
			gson.toJson(list, writer);
		}
	}
	
	/**
	 * Resolves backprop.ini inside the backup folder under the index base directory. It creates
	 * that one folder level when missing and returns null when no base directory is configured.
	 */
	private static File getBackupPropFile() {
		String indexBaseDirPath = AppDirConfig.getInstance().getIndexBaseDir();
		if(Utils.isNotEmpty(indexBaseDirPath)) {
			File backupDir = new File(indexBaseDirPath, "backup");
			if(!backupDir.exists()) backupDir.mkdir();
			File backupFile = new File(backupDir, "backprop.ini");
			return backupFile;
		}
		return null;
	}
	
	/**
	 * Same resolution as getBackupPropFile, but for the JSON list that backup writes and repair
	 * reads.
	 */
	private static File getBackupFile() {
		String indexBaseDirPath = AppDirConfig.getInstance().getIndexBaseDir();
		if(Utils.isNotEmpty(indexBaseDirPath)) {
			File backupDir = new File(indexBaseDirPath, "backup");
			if(!backupDir.exists()) backupDir.mkdir();
			File backupFile = new File(backupDir, "userTimelineList.json");
			return backupFile;
		}
		return null;
	}

	/**
	 * Prints the stored backup count and then the backed-up entries through readTest.
	 */
	public static void main(String[] args) {
		try {
			int cnt = getBackupTotalCount();
			System.out.println(cnt);
			
			readTest();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
