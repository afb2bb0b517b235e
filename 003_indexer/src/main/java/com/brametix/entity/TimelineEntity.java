/*
 * Holds one timeline entry, keyed by media id and start time, and formats the millisecond start
 * and end fields as time strings on demand.
 */
package com.brametix.entity;

/**
 * 타임라인 한 건. 자동 타임라인(timeline 인덱스)은 썸네일 이미지, 시간 문자열, 프레임, fps를
 * 쓰고, 사용자 타임라인(timeline2 인덱스)은 미디어 UUID와 시작/끝 시간(ms)을 쓴다.
 */
public class TimelineEntity extends FileTypeEntity implements AMEntity {

	private String mediaId = "";
	private long timeMs = 0;
	private long timeEndMs = 0;
	private byte[] thumbImage;
	private String thumbTimeStr = "";
	private long thumbFrame = 0;
	private float fps = 0;

	/**
	 * It builds up docId based on media id and start time
	 */
	@Override
	public String getDocId() {
		// Example: mediaId abc with timeMs 1500 gives abc_1500, so two entries of one media with
		// the same start time share a key.
		return mediaId + "_" + timeMs;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public void setTimeMs(long timeMs) {
		this.timeMs = timeMs;
	}

	public long getTimeEndMs() {
		return timeEndMs;
	}

	public void setTimeEndMs(long timeEndMs) {
		this.timeEndMs = timeEndMs;
	}

	/** hh:mm:ss.xxx */
	public String getTimeStr() {
		return toTimeStr(timeMs);
	}

	public String getTimeEndStr() {
		return toTimeStr(timeEndMs);
	}

	private static String toTimeStr(long ms) {
		// Example: 3723004 ms gives hours 3723004/3600000=1, minutes 62%60=2, seconds 3723%60=3
		// and millis 4, so 01:02:03.004; hours are not wrapped at 24.
		return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	public byte[] getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(byte[] thumbImage) {
		this.thumbImage = thumbImage;
	}

	public String getThumbTimeStr() {
		return thumbTimeStr;
	}

	public void setThumbTimeStr(String thumbTimeStr) {
		this.thumbTimeStr = thumbTimeStr;
	}

	public long getThumbFrame() {
		return thumbFrame;
	}

	public void setThumbFrame(long thumbFrame) {
		this.thumbFrame = thumbFrame;
	}

	public float getFps() {
		return fps;
	}

	public void setFps(float fps) {
		this.fps = fps;
	}

	@Override
	public String toString() {
		// Only the identity and the times are printed, never the image bytes or the thumbnail
		// fields.
		return "TimelineEntity [mediaId=" + mediaId + ", filePath=" + filePath + ", time=" + getTimeStr()
				+ ", timeEnd=" + getTimeEndStr() + "]";
	}
}
