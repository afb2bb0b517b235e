/*
 * Holds one actor master row (name and media type) and uses the bare actor name as its index
 * document key.
 */
package com.brametix.entity;

/**
 * 배우 (마스터 데이타)
 */
public class ActorEntity implements AMEntity {

	private String actorName = "";
	private String mediaType = "";

	@Override
	public String getDocId() {
		// This key has no prefix, unlike the group and category keys.
		return actorName;
	}

	public String getActorName() {
		return actorName;
	}

	public void setActorName(String actorName) {
		this.actorName = actorName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
