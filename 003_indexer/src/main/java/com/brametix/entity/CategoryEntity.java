/*
 * Holds one category row and builds its index key from media type, tag flag and name, so one name
 * can appear once per combination.
 */
package com.brametix.entity;

/**
 * 카테고리 (마스터 데이타). myTag이면 사용자 태그다.
 */
public class CategoryEntity implements AMEntity {

	private String categoryName = "";
	private String mediaType = "";
	private boolean myTag = false;

	@Override
	public String getDocId() {
		// Example: Movie, false and Drama give category:Movie:false:Drama.
		return "category:" + mediaType + ":" + myTag + ":" + categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isMyTag() {
		return myTag;
	}

	public void setMyTag(boolean myTag) {
		this.myTag = myTag;
	}
}
