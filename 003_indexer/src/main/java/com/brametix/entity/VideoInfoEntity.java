/*
 * Holds the UUID, path and media type of one video, as the MovieFile query for rows with a
 * non-empty UUID returns them.
 */
package com.brametix.entity;

/**
 * 영상 파일의 기본 정보 (UUID, 경로, 미디어 종류)
 */
public class VideoInfoEntity extends FileTypeEntity {

	private String fileUUID = "";
	private String mediaType = "";

	public String getFileUUID() {
		return fileUUID;
	}

	public void setFileUUID(String fileUUID) {
		this.fileUUID = fileUUID;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
