package com.brametix.indexer.timeline;

/**
 * 타임라인 검색을 위한 필드 정의
 */
public interface TimelineIndexField {

	String DOC_ID = "docId";
	String FILE_PATH = "filePath";
	String MEDIA_TYPE = "mediaType";
	
	String TIMELINE ="timeline";	// 타임라인 문자열 hh:mm:ss.xxx
	String FRAME ="frame";	// 타임라인 프레임
	String FPS ="fps";
	/**
	 * Per-thumbnail fields are stored with the list index appended, e.g. imageData0, timeline0.
	 */
	String IMAGE_DATA ="imageData";	// 타임라인 이미지
	
}
