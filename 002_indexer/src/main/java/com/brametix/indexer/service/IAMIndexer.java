package com.brametix.indexer.service;

import com.brametix.indexer.entity.IndexerType;

import java.io.IOException;

/**
 * 인덱서 풀(AMIndexerManager)이 다루는 인덱서
 */
public interface IAMIndexer {

	public IndexerType getIndexerType();

	/**
	 * Opens the index; an index that can not be opened is broken.
	 */
	public void openIndex();

	public boolean isOpen();

	public boolean isBroken();

	/**
	 * 인덱스를 지우고 데이타베이스에서 다시 만든다.
	 */
	public void repair();

	public void commit() throws IOException;

	public void closeSearcher();

	public void closeWriter();

	public void closeDirectory();
}
