/*
 * Loads all live documents into memory and groups them greedily: each document not yet grouped
 * seeds a group, and each later ungrouped document within SIMILAR_MAX_DISTANCE of the seed's
 * feature joins it. extractorItem, fieldName and getDistance come from the superclass, so the
 * global feature given to the constructor decides what is compared.
 */
package com.brametix.indexer.lire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.semanticmetadata.lire.builders.DocumentBuilder;
import net.semanticmetadata.lire.imageanalysis.features.GlobalFeature;
import net.semanticmetadata.lire.searchers.GenericFastImageSearcher;
import net.semanticmetadata.lire.searchers.ImageDuplicates;
import net.semanticmetadata.lire.searchers.SimpleImageDuplicates;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

/**
 * LIRE's GenericFastImageSearcher, which finds exact duplicates, plus a search for similar ones.
 */
public class ExtendFastImageSearcher extends GenericFastImageSearcher {

	/** 유사 중복으로 보는 최대 거리 (유사도 100 - 거리 >= 90) */
	public static double SIMILAR_MAX_DISTANCE = 10d;

	public ExtendFastImageSearcher(int maxHits, Class<? extends GlobalFeature> globalFeature) {
		super(maxHits, globalFeature);
	}

	/**
	 * Groups each image with the not yet grouped images within SIMILAR_MAX_DISTANCE of it, as lists
	 * of ImageIdentifier; null when no group has two images.
	 */
	public ImageDuplicates findSimilarDuplicates(IndexReader reader) throws IOException {
		Bits liveDocs = MultiFields.getLiveDocs(reader);
		List<Document> docs = new ArrayList<Document>();
		for (int i = 0; i < reader.maxDoc(); i++) {
			if (liveDocs == null || liveDocs.get(i)) {
				docs.add(reader.document(i));
			}
		}
		List<List<String>> duplicates = new ArrayList<List<String>>();
		// Marks documents that have already joined a group. The seed itself is not marked, but the
		// outer loop never returns to it.
		boolean[] grouped = new boolean[docs.size()];
		for (int i = 0; i < docs.size(); i++) {
			if (grouped[i]) continue;
			// Each seed gets its own feature instance, filled from the seed's stored bytes.
			GlobalFeature feature = (GlobalFeature) extractorItem.getFeatureInstance();
			Document doc = docs.get(i);
			BytesRef bytes = doc.getBinaryValue(fieldName);
			feature.setByteArrayRepresentation(bytes.bytes, bytes.offset, bytes.length);
			List<String> group = new ArrayList<String>();
			group.add(doc.get(DocumentBuilder.FIELD_NAME_IDENTIFIER));
			// Only later documents are compared with the seed, so the result depends on document
			// order. With A to B at 8, B to C at 8 and A to C at 15, the groups are {A, B}, and C
			// stays alone because B is never a seed.
			for (int j = i + 1; j < docs.size(); j++) {
				if (!grouped[j] && getDistance(docs.get(j), feature) <= SIMILAR_MAX_DISTANCE) {
					grouped[j] = true;
					group.add(docs.get(j).get(DocumentBuilder.FIELD_NAME_IDENTIFIER));
				}
			}
			// A seed that gathered no other document is not reported.
			if (group.size() > 1) duplicates.add(group);
		}
		// Returns null rather than an empty result, so callers must check for it.
		return duplicates.isEmpty() ? null : new SimpleImageDuplicates(duplicates);
	}
}
