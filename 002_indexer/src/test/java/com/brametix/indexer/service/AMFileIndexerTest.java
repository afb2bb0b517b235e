/*
 * Indexes a movie-file entity in the file index and reads it back by docId and by entity. It then
 * adds a second document that shares that docId and checks that every lookup finds nothing.
 */
package com.brametix.indexer.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.TestData;
import com.brametix.indexer.service.impl.EntityMapper;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.junit.jupiter.api.Test;

class AMFileIndexerTest {

	static {
		// Touching TestData runs its static block, which points the data folder at a temp
		// directory before any indexer opens.
		TestData.DIR.getPath();
	}

	static MovieFileEntity file(String path, String uuid) {
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath(path);
		entity.setFileName(path.substring(path.lastIndexOf('/') + 1));
		entity.setFileUUID(uuid);
		entity.setMediaType("Movie");
		entity.setPartNo(2);
		entity.setCover(new byte[] { 7, 7 });
		return entity;
	}

	@Test
	void anIndexedFileIsFoundByItsDocIdAndDuplicatesAreDropped() throws Exception {
		AMFileIndexer indexer = AMIndexerManager.getAMFileIndexer();
		MovieFileEntity entity = file("/f/a.mp4", "aaaaaaaa-1111-2222-3333-444444444444");
		// The same entity is indexed twice, yet the docId lookup still finds it. A lookup with two
		// matches returns nothing, as checked below, so the repeat must leave a single document.
		indexer.updateIndex(entity);
		indexer.updateIndex(entity);

		MovieFileEntity found = indexer.searchIndexedEntity(entity.getDocId());
		assertEquals("/f/a.mp4", found.getFilePath());
		assertEquals(2, found.getPartNo());
		// The docId lookup returns no cover, while the entity lookup does return the cover bytes.
		assertNull(found.getCover());
		assertArrayEquals(entity.getCover(), indexer.searchIndexedEntity(entity).getCover());

		// a document that also carries a's docId, as an index written twice would
		Document twin = EntityMapper.toDoc(file("/f/b.mp4", "bbbbbbbb-1111-2222-3333-444444444444"));
		twin.add(new StringField("docId", entity.getDocId(), Field.Store.YES));
		indexer.updateIndex(twin);

		assertNull(indexer.searchIndexedEntity(entity.getDocId()));
		assertTrue(indexer.searchById(entity.getDocId()).isEmpty());
		assertNull(indexer.searchIndexedEntity(entity));
	}
}
