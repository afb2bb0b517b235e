package com.brametix.entity;

/**
 * 영상 파일 목록 조회 조건. 조건이 없으면 전체 목록이다.
 */
public class SearchEntity {
}
