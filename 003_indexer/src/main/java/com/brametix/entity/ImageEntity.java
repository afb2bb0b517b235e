package com.brametix.entity;

/**
 * 이미지 데이터를 가지는 엔티티의 기본 클래스
 */
public class ImageEntity {

	private byte[] imageData;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * 0 when there is no image data.
	 */
	public int getImageDataSize() {
		return imageData == null ? 0 : imageData.length;
	}
}
