package com.brametix.indexer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyGroupEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.indexer.TestData;

import org.junit.jupiter.api.Test;

class AMMasterIndexerTest {

	static {
		TestData.DIR.getPath();
	}

	@Test
	void masterDataGoesInAndComesBack() throws Exception {
		AMMasterIndexer indexer = AMIndexerManager.getAMMasterIndexer();
		ActorEntity actor = new ActorEntity();
		actor.setActorName("이순신");
		actor.setMediaType("Movie");
		CategoryEntity tag = new CategoryEntity();
		tag.setCategoryName("drama");
		tag.setMediaType("Adult");
		tag.setMyTag(true);
		NationGroupEntity nation = new NationGroupEntity();
		nation.setGroupName("Korea");
		nation.setMediaType("Movie");
		MyGroupEntity group = new MyGroupEntity();
		group.setGroupName("favorites");
		for (Object entity : new Object[] { actor, tag, nation, group }) {
			indexer.updateIndex(indexer.toDoc((com.brametix.entity.AMEntity) entity));
		}

		assertEquals("Movie", indexer.searchActorEntity("이순신").getMediaType());
		CategoryEntity foundTag = indexer.searchCategory(tag);
		assertEquals("drama", foundTag.getCategoryName());
		assertTrue(foundTag.isMyTag());
		CategoryEntity plain = new CategoryEntity();
		plain.setCategoryName("drama");
		plain.setMediaType("Adult");
		// The same name and media type without the myTag flag must find nothing, so the flag is
		// part of how a category is matched.
		assertNull(indexer.searchCategory(plain));
		assertEquals("Korea", indexer.searchNationGroupEntity(nation).getGroupName());
		assertEquals(1, indexer.searchById(group.getDocId()).size());
		assertNull(indexer.toDoc(new MovieFileEntity()));
	}
}
