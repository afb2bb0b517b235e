/*
 * Acts as the entry point for timeline lookup and upkeep. search and optimizeTimeline open a new
 * TimelineIndexSearcher for each call and close it afterward, while adding and deleting go through
 * the pooled TimelineIndexWriter. searchFirstUuid, addTimelineIndex and the path-based deletes key
 * an entry by the UUID in the file name when FileUUIDHelper finds one, and otherwise by the full
 * file path. Failures are printed, not thrown: search then returns an empty list, and delete and
 * deleteIndex return -1.
 */
package com.brametix.indexer.timeline;

import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.helper.FileUUIDHelper;
import com.brametix.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TimelineService {

	private static TimelineService INSTANCE = null;

	private TimelineService() {}

	/**
	 * Creation is lazy and takes no lock; the service keeps no other fields, so the shared
	 * instance only saves allocations.
	 */
	public static TimelineService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TimelineService();
		}
		return INSTANCE;
	}

	/**
	 * 파일명에서 UUID값이 있으면 그 값으로 검색, 없으면 첫번째 인자값으로 조회
	 * @param filePath
	 * @return
	 */
	public List<TimelineEntity> searchFirstUuid(String filePath) {
		// A path whose name carries a UUID is looked up by that UUID; otherwise the full path
		// serves as the docId, which matches the key addTimelineIndex stores for such a file.
		String uuid = FileUUIDHelper.getUUIDFromFileName(filePath);
		if( Utils.isNotEmpty(uuid) ) {
			return search(uuid);
		} else {
			return search(filePath);
		}
	}

	public List<TimelineEntity> search(String docId) {
		List<TimelineEntity> thumbList = new ArrayList<TimelineEntity>();
		TimelineIndexSearcher searcher = null;
		try {
			// A new searcher is opened for each call and closed in finally, even when search
			// throws.
			searcher = new TimelineIndexSearcher();
			thumbList = searcher.search(docId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if( searcher != null ) {
					searcher.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return thumbList;
	}

	/**
     * 타임라인 추가
     * @param mediaType
     * @param filePath
     * @param thumbList
     */
    public void addTimelineIndex(String mediaType, String filePath, List<TimelineEntity> thumbList) {
    	TimelineIndexWriter indexWriter = null;
    	try {
			indexWriter = TimelineIndexWriter.getInstance();
			String uuid = FileUUIDHelper.getUUIDFromFileName(filePath);
	    	if( Utils.isEmpty(uuid) ) {	// 파일명에 uuid가 존재하지 않으면 그냥 파일명을 uuid로 들고같다.
	    		uuid = filePath;
	    	}
	    	// The order of thumbList fixes the numbered suffixes of the field groups in the stored
	    	// document.
	    	indexWriter.addIndex(mediaType, uuid, filePath, thumbList);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public long delete(String docId) {
    	TimelineIndexWriter indexWriter = null;
    	try {
			indexWriter = TimelineIndexWriter.getInstance();
			// The caller gets whatever deleteIndex reports, or -1 if getting the writer or
			// deleting throws.
			return indexWriter.deleteIndex(docId);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return -1;
    }

    /**
     * docId값과 filePath값으로 인덱스 존재할 수 있으므로 둘다 삭제처리한다.
     * @param filePath
     */
    public void deleteUuidAndFilePath(String filePath){
    	TimelineIndexWriter indexWriter = null;
    	try {
			indexWriter = TimelineIndexWriter.getInstance();
			String uuid = FileUUIDHelper.getUUIDFromFileName(filePath);
			if(Utils.isNotEmpty(uuid)) {
				indexWriter.deleteIndex(uuid);
			}
			indexWriter.deleteIndex(filePath);	// docId값이 아닐 수 있으므로 강제 삭제!
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * docId값과 filePath값으로 인덱스 존재할 수 있으므로 둘다 삭제처리한다.
     * @param entity
     * @return
     */
    public long deleteIndex(FileTypeEntity entity) {
    	// Only the path delete's return value is reported; the count from the UUID delete is
    	// discarded, and -1 remains if anything throws.
    	long result = -1;
    	TimelineIndexWriter indexWriter = null;
    	try {
			indexWriter = TimelineIndexWriter.getInstance();
			String filePath = entity.getFilePath();
			String uuid = FileUUIDHelper.getUUIDFromFileName(filePath);
			if(Utils.isNotEmpty(uuid)) {
				indexWriter.deleteIndex(uuid);
			}
			result = indexWriter.deleteIndex(filePath);	// docId값이 아닐 수 있으므로 강제 삭제!
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }

    /**
     * 중복된 내역 삭제
     * @param monitor
     */
    public void optimizeTimeline(IProgressMonitor monitor) {
    	TimelineIndexSearcher searcher = null;
    	try {
			// The searcher performs the whole pass; this method only manages its lifetime and
			// closes it even after a failure.
			searcher = new TimelineIndexSearcher();
			searcher.optimizeTimeline(monitor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if( searcher != null ) searcher.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

	public void timelineConf() {
	}

	public static void main(String[] args) {
		TimelineService.getInstance().timelineConf();
	}

}
