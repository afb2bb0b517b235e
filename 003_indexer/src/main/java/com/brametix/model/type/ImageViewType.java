package com.brametix.model.type;

/**
 * 이미지 종류 (커버, 썸네일)
 */
public enum ImageViewType {
	Cover, Thumbnail
}
