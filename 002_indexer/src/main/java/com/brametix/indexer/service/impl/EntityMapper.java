package com.brametix.indexer.service.impl;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyGroupEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;

import java.io.IOException;

import net.semanticmetadata.lire.builders.GlobalDocumentBuilder;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.util.BytesRef;

/**
 * 엔티티와 인덱스 문서 사이의 변환. 값은 이름이 같은 StringField로 저장되고 (docId 포함),
 * 이미지는 StoredField로 저장된다.
 */
public class EntityMapper {

	/**
	 * Null values are skipped, so reading the field later gives null. Other values go through
	 * String.valueOf: timeMs 1500 is stored as "1500" and true as "true".
	 */
	private static void add(Document doc, String name, Object value) {
		if (value != null) {
			doc.add(new StringField(name, String.valueOf(value), Field.Store.YES));
		}
	}

	private static long toLong(String value) {
		// Values that PatternUtil.isNum rejects become 0 instead of throwing.
		return PatternUtil.isNum(value) ? Long.parseLong(value) : 0;
	}

	/**
	 * Returns null when the document has no such binary field.
	 */
	private static byte[] bytes(Document doc, String name) {
		BytesRef ref = doc.getBinaryValue(name);
		return ref == null ? null : ref.bytes;
	}

	/**
	 * The LIRE features of the image, the docId as LIRE's ImageIdentifier, and the entity's
	 * values; null without readable image data.
	 */
	public static Document toDoc(GlobalDocumentBuilder builder, LireEntity entity) {
		Document doc;
		try {
			// An IOException or NullPointerException while converting the image or extracting its
			// features gives null, so callers must check the result before indexing it.
			doc = builder.createDocument(ImageUtil.toBufferedImage(entity.getImageData()), entity.getDocId());
		} catch (IOException | NullPointerException e) {
			return null;
		}
		add(doc, "lireType", entity.getLireType());
		add(doc, "mediaId", entity.getMediaId());
		add(doc, "mediaType", entity.getMediaType());
		add(doc, "filePath", entity.getFilePath());
		add(doc, "fileName", entity.getFileName());
		add(doc, "imageType", entity.getImageType());
		add(doc, "timeMs", entity.getTimeMs());
		// The raw image bytes are stored as well, which lets toLireEntity hand them back.
		doc.add(new StoredField("imageData", entity.getImageData()));
		return doc;
	}

	public static LireEntity toLireEntity(Document doc) {
		LireEntity entity = new LireEntity();
		entity.setLireType(doc.get("lireType"));
		entity.setMediaId(doc.get("mediaId"));
		entity.setMediaType(doc.get("mediaType"));
		entity.setFilePath(doc.get("filePath"));
		entity.setFileName(doc.get("fileName"));
		entity.setImageType(doc.get("imageType"));
		// A missing or non-numeric timeMs reads back as 0.
		entity.setTimeMs(toLong(doc.get("timeMs")));
		entity.setImageData(bytes(doc, "imageData"));
		return entity;
	}

	/**
	 * The row's values without its cover and thumb images.
	 */
	public static Document toDoc(MovieFileEntity entity) {
		Document doc = new Document();
		add(doc, "docId", entity.getDocId());
		add(doc, "filePath", entity.getFilePath());
		add(doc, "fileName", entity.getFileName());
		add(doc, "partNo", entity.getPartNo());
		add(doc, "mediaType", entity.getMediaType());
		add(doc, "fileDate", entity.getFileDate());
		add(doc, "fileUUID", entity.getFileUUID());
		return doc;
	}

	public static MovieFileEntity toMovieFileEntity(Document doc) {
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath(doc.get("filePath"));
		entity.setFileName(doc.get("fileName"));
		// partNo is parsed as a long and narrowed to int; a missing value gives 0.
		entity.setPartNo((int) toLong(doc.get("partNo")));
		entity.setMediaType(doc.get("mediaType"));
		entity.setFileDate(doc.get("fileDate"));
		entity.setFileUUID(doc.get("fileUUID"));
		return entity;
	}

	/**
	 * The indexed values, completed with the images that only mFile holds.
	 */
	public static MovieFileEntity toMovieFileEntity(MovieFileEntity mFile, Document doc) {
		MovieFileEntity entity = toMovieFileEntity(doc);
		// Cover and thumb are never written to the index, so they come from the given row.
		entity.setCover(mFile.getCover());
		entity.setThumb(mFile.getThumb());
		return entity;
	}

	public static Document toDoc(ActorEntity entity) {
		Document doc = new Document();
		add(doc, "docId", entity.getDocId());
		add(doc, "actorName", entity.getActorName());
		add(doc, "mediaType", entity.getMediaType());
		return doc;
	}

	public static ActorEntity toActorEntity(Document doc) {
		ActorEntity entity = new ActorEntity();
		entity.setActorName(doc.get("actorName"));
		entity.setMediaType(doc.get("mediaType"));
		return entity;
	}

	public static Document toDoc(CategoryEntity entity) {
		Document doc = new Document();
		add(doc, "docId", entity.getDocId());
		add(doc, "categoryName", entity.getCategoryName());
		add(doc, "mediaType", entity.getMediaType());
		// The boolean is stored as "true" or "false"; a missing field reads back as false through
		// parseBoolean.
		add(doc, "myTag", entity.isMyTag());
		return doc;
	}

	public static CategoryEntity toCategoryEntity(Document doc) {
		CategoryEntity entity = new CategoryEntity();
		entity.setCategoryName(doc.get("categoryName"));
		entity.setMediaType(doc.get("mediaType"));
		entity.setMyTag(Boolean.parseBoolean(doc.get("myTag")));
		return entity;
	}

	public static Document toDoc(NationGroupEntity entity) {
		Document doc = new Document();
		add(doc, "docId", entity.getDocId());
		add(doc, "groupName", entity.getGroupName());
		add(doc, "mediaType", entity.getMediaType());
		return doc;
	}

	public static NationGroupEntity toNationGroupEntity(Document doc) {
		NationGroupEntity entity = new NationGroupEntity();
		entity.setGroupName(doc.get("groupName"));
		entity.setMediaType(doc.get("mediaType"));
		return entity;
	}

	/**
	 * MyGroup has only this writer here, with no reader that maps its documents back.
	 */
	public static Document toDoc(MyGroupEntity entity) {
		Document doc = new Document();
		add(doc, "docId", entity.getDocId());
		add(doc, "groupName", entity.getGroupName());
		return doc;
	}

	public static Document toDoc(TimelineEntity entity) {
		Document doc = new Document();
		add(doc, "docId", entity.getDocId());
		add(doc, "mediaId", entity.getMediaId());
		add(doc, "filePath", entity.getFilePath());
		add(doc, "timeMs", entity.getTimeMs());
		add(doc, "timeEndMs", entity.getTimeEndMs());
		// The thumbnail is stored only when present, and toTimelineEntity does not read it back.
		if (entity.getThumbImage() != null) {
			doc.add(new StoredField("thumbImage", entity.getThumbImage()));
		}
		return doc;
	}

	/**
	 * Without the thumb image.
	 */
	public static TimelineEntity toTimelineEntity(Document doc) {
		TimelineEntity entity = new TimelineEntity();
		entity.setMediaId(doc.get("mediaId"));
		entity.setFilePath(doc.get("filePath"));
		// Both times use toLong, so a missing start or end time reads back as 0.
		entity.setTimeMs(toLong(doc.get("timeMs")));
		entity.setTimeEndMs(toLong(doc.get("timeEndMs")));
		return entity;
	}
}
