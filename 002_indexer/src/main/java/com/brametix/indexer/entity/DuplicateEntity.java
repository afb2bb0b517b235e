/*
 * Holds one group of files in insertion order together with its sequence number, which stays 0
 * until set. getFileList returns the live list, so changes made through it change the group.
 */
package com.brametix.indexer.entity;

import com.brametix.entity.MovieFileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 중복 의심 파일 그룹 (seq는 1부터)
 */
public class DuplicateEntity {

	private int seq = 0;
	private List<MovieFileEntity> fileList = new ArrayList<MovieFileEntity>();

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public List<MovieFileEntity> getFileList() {
		return fileList;
	}

	public void addDuplicateFile(MovieFileEntity entity) {
		fileList.add(entity);
	}

	public boolean isEmpty() {
		return fileList.isEmpty();
	}

	public int size() {
		return fileList.size();
	}
}
