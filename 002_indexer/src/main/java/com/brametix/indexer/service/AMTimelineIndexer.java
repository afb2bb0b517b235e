/*
 * Timeline documents pass through EntityMapper both when written and when read, keyed by docId,
 * while AMIndexer owns the writer, the searcher and the commits. Auto-commit is on, so each
 * single-argument updateIndex call commits and refreshes at once.
 */
package com.brametix.indexer.service;

import com.brametix.entity.AMEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.impl.AMIndexer;
import com.brametix.indexer.service.impl.EntityMapper;
import com.brametix.indexer.service.repair.AMTimelineIndexRepair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.MatchAllDocsQuery;

/**
 * 사용자 타임라인 인덱스 (timeline2): 미디어 UUID, 파일 경로, 시작/끝 시간과 썸네일 이미지
 */
public class AMTimelineIndexer extends AMIndexer {

	public final static IndexerType INDEXER_TYPE = IndexerType.Timeline2;
	public final static int THUMB_TIMELINE_WIDTH = 224;
	public final static int THUMB_TIMELINE_HEIGHT = 224;

	protected AMTimelineIndexer() {
		// true turns on auto-commit for updateIndex(doc) and deleteIndex(docId).
		super(true);
	}

	@Override
	public IndexerType getIndexerType() {
		return INDEXER_TYPE;
	}

	@Override
	public String getDocIDFieldName() {
		return "docId";
	}

	@Override
	public Document toDoc(AMEntity entity) {
		if (entity instanceof TimelineEntity) {
			return EntityMapper.toDoc((TimelineEntity) entity);
		}
		// Any other entity type gives no document, so callers must pass a TimelineEntity.
		return null;
	}

	public long updateIndex(TimelineEntity entity) throws IOException {
		return updateIndex(toDoc(entity));
	}

	/**
	 * Every user timeline, without its thumb image.
	 */
	public List<TimelineEntity> getUserTimelineExceptImageList() {
		List<TimelineEntity> list = new ArrayList<TimelineEntity>();
		try {
			// The search is capped at the index's document count, so MAX_SEARCH_HITS only sets an
			// upper bound. On an IOException the trace is printed and the list built so far is
			// returned.
			for (Document doc : search(new MatchAllDocsQuery(), 0, MAX_SEARCH_HITS)) {
				list.add(EntityMapper.toTimelineEntity(doc));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void repair() {
		// The rebuild is left to AMTimelineIndexRepair.
		AMTimelineIndexRepair.repair();
	}
}
