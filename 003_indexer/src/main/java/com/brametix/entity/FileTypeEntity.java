package com.brametix.entity;

/**
 * 파일 경로를 가지는 엔티티의 기본 클래스
 */
public class FileTypeEntity {

	protected String filePath = "";

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
