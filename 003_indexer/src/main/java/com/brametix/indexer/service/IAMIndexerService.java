/*
 * Contract of the image indexer service: find directories per indexer type, check and report index
 * freshness, rebuild the image index with progress reporting, search by image bytes, and read the
 * last rebuild date.
 */
package com.brametix.indexer.service;

import com.brametix.entity.IndexEntity;
import com.brametix.indexer.IndexerType;
import com.brametix.model.type.MediaType;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAMIndexerService {

	public void checkIndexStatus();

	public String getIndexDirPath(IndexerType indexerType);

	public IndexStatus getIndexStatus();

	public void imageReIndexing(IProgressMonitor monitor);

	public List<IndexEntity> similarImageSearch(MediaType mediaType,
			byte[] iconImage);

	public String getIndexedDate() throws IOException ;
}
