/*
 * Carries one similar-image search hit: document key, media type, file path, image type and score,
 * with the image bytes inherited from ImageEntity.
 */
package com.brametix.entity;

/**
 * 유사 이미지 검색 결과 한 건
 */
public class IndexEntity extends ImageEntity {

	private String docId = "";
	private String mediaType = "";
	private String filePath = "";
	private String imageType = "";
	/**
	 * The tests read lower as nearer: an identical image scores 0.0, and hits come sorted from
	 * lowest to highest score.
	 */
	private double hitScore = 0.0;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public double getHitScore() {
		return hitScore;
	}

	public void setHitScore(double hitScore) {
		this.hitScore = hitScore;
	}
}
