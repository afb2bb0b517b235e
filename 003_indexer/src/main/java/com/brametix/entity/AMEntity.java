package com.brametix.entity;

/**
 * 인덱스에 문서로 저장되는 엔티티. docId가 인덱스 문서의 키가 된다.
 */
public interface AMEntity {

	public String getDocId();
}
