package com.brametix.indexer.service;

import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MyGroupEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.impl.AMIndexer;
import com.brametix.indexer.service.impl.EntityMapper;
import com.brametix.indexer.service.repair.AMMasterIndexRepair;
import com.brametix.util.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AMMasterIndexer extends AMIndexer {

	private final static Logger logger = LoggerFactory.getLogger(AMMasterIndexer.class);
	
	public final static IndexerType INDEXER_TYPE = IndexerType.Master;
	
	protected AMMasterIndexer() {
		super(true);
	}
	
	@Override
	public IndexerType getIndexerType() {
		return INDEXER_TYPE;
	}
	 
	@Override
	public String getDocIDFieldName() {
		return "docId";
	}

	public ActorEntity searchActorEntity(String entName) {
		try {
			// The name itself is used as the id through searchById, unlike searchCategory, which
			// queries the docId field.
			List<Document> list = searchById(entName);
			if(Utils.isNotEmpty(list) == false) {
				return null;
			} else if(list.size() == 1) {
				Document doc = list.get(0);
				ActorEntity entity = EntityMapper.toActorEntity(doc);
				return entity;
			} else if(list.size() > 1) {
				// 다건 조회된 데이터는 전부 삭제함  
				deleteIndex(entName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Duplicates are deleted without logging and also end here with null.
		return null;
	}
	
	public CategoryEntity searchCategory(CategoryEntity entity) {
		try {
			String docId = entity.getDocId();
			List<Document> list = searchTerm("docId", docId);
			if(Utils.isNotEmpty(list) == false) {
				return null;
			} else if(list.size() == 1) {
				Document doc = list.get(0);
				CategoryEntity retEntity = EntityMapper.toCategoryEntity(doc);
				return retEntity;
			} else if(list.size() > 1) {
				// 다건 조회된 데이터는 전부 삭제함  
				deleteIndex(entity.getDocId());
				logger.error("Index 1 more searched. so all deleted : " + entity.getDocId());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public NationGroupEntity searchNationGroupEntity(NationGroupEntity entity) {
		String docId = entity.getDocId();
		try {
			List<Document> list = searchById(docId);
			if(Utils.isNotEmpty(list) == false) {
				return null;
			} else {
				// With several matches the first one is mapped and none are deleted.
				Document doc = list.get(0);
				NationGroupEntity retEntity = EntityMapper.toNationGroupEntity(doc);
				return retEntity;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Document toDoc(AMEntity entity) {
		Document doc = null;
		
		if (entity instanceof ActorEntity) {
			doc = EntityMapper.toDoc((ActorEntity)entity);
		} else if (entity instanceof CategoryEntity) {
			doc = EntityMapper.toDoc((CategoryEntity)entity);
		} else if (entity instanceof NationGroupEntity) {
			doc = EntityMapper.toDoc((NationGroupEntity)entity);
		} else if (entity instanceof MyGroupEntity) {
			doc = EntityMapper.toDoc((MyGroupEntity)entity);
		}
		// Any other entity class gives a null document.
		return doc;
	}

	@Override
	public void repair() {
		AMMasterIndexRepair.repair();
	}
	
	public static void main(String[] args) {
		try {
			AMMasterIndexer indexer = AMIndexerManager.getAMMasterIndexer();
			// Opens the master index through the manager and prints the actor stored under the
			// given name, or null.
			ActorEntity entity = indexer.searchActorEntity("홍길동");
			System.out.println(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
