package com.brametix.model.type;

/**
 * 미디어 종류
 */
public enum MediaType {
	Adult, Movie
}
