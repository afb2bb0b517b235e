package com.brametix.entity;

import com.brametix.util.Utils;

/**
 * MovieFile 테이블의 한 행. 커버와 썸네일 이미지는 바이트 배열로 가진다.
 */
public class MovieFileEntity extends FileTypeEntity implements AMEntity {

	private String fileName = "";
	private int partNo = 0;
	private String mediaType = "";
	private byte[] cover;
	private byte[] thumb;
	private String fileDate = "";
	private String fileUUID = "";

	/**
	 * The file UUID when there is one, otherwise the file path, as the timeline keys its entries.
	 */
	@Override
	public String getDocId() {
		return Utils.isNotEmpty(fileUUID) ? fileUUID : filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getPartNo() {
		return partNo;
	}

	public void setPartNo(int partNo) {
		this.partNo = partNo;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public byte[] getCover() {
		return cover;
	}

	public void setCover(byte[] cover) {
		this.cover = cover;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileUUID() {
		return fileUUID;
	}

	public void setFileUUID(String fileUUID) {
		this.fileUUID = fileUUID;
	}
}
