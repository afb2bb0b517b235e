/*
 * Holds one frame taken from a media file for image comparison, with its media id, file path, time
 * in milliseconds and hit score. getDocId joins type, media id and time, so one media at one time
 * maps to one id. getTimeStr and getRealScore derive display values from the stored time and
 * score.
 */
package com.brametix.indexer.entity;

import com.brametix.entity.ImageEntity;
import com.brametix.model.type.ImageViewType;
import com.brametix.util.file.FileUtil;

public class LireEntity extends ImageEntity {
	
	public enum LireType {
		Compare;
	}
	
	String lireType = LireType.Compare.name();
	String imageType = ImageViewType.Thumbnail.name();
	String mediaId = "";
	String filePath = "";
	String fileName = "";
	String mediaType = "";
	long timeMs = 0;
	double hitScore = 0.0;
	
	public LireEntity() {
		super();
	}

	/**
	 * It builds up docId based on lire type, mediaId and time
	 */
	public String getDocId() {
		// Example: Compare, mediaId abc and 61000 ms give Compare_abc_61000; an unset mediaId
		// leaves the middle empty, as in Compare__0.
		return lireType + "_" + mediaId + "_" + timeMs;
	}

	public String getLireType() {
		return lireType;
	}

	public void setLireType(String lireType) {
		this.lireType = lireType;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public void setTimeMs(long timeMs) {
		this.timeMs = timeMs;
	}
	
	public void setTimeMicroSec(long timeMicroSec) {
		// timeMicroSec / 1000 is long division, so it truncates before Math.round sees it; 1999
		// microseconds gives 1 ms, and -1 gives 0.
		this.timeMs = Math.round(timeMicroSec / 1000);
	}
	
	public String getTimeStr() {
		// time is kept in milliseconds, the format below works on seconds
		long thumbTime = getTimeMs() / 1000;
		// Zero or negative time gives an empty string instead of 00:00:00.
		if(getTimeMs() <= 0) {
			return "";
		}
		// Example: 3725000 ms is 3725 s, giving 01:02:05; hours are not wrapped at 24.
		long h = thumbTime / 3600;
		long m = thumbTime%3600 / 60;
		long s = (thumbTime%3600) % 60;
		return String.format("%02d:%02d:%02d", h,m,s);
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

	public long getRealScore() {
		// The score is rounded, then inverted against 100: a hitScore of 12.6 rounds to 13 and
		// gives 87.
		return (100 - Math.round(hitScore));
	}

	public String getDisplayName() {
		// The name comes from filePath, not from the fileName field.
		return FileUtil.getFileName(filePath);
	}

	@Override
	public String toString() {
		return "LireEntity [docId=" + getDocId() + ", mediaId=" + mediaId + ", imageDataSize=" + getImageDataSize()
				+ ", MediaType=" + mediaType + ", filePath=" + filePath
				+ ", imageType=" + imageType + ", hitScore=" + hitScore + "]";
	}
	
}
