/*
 * Defines five frozen Lucene FieldType presets, built once in a static block. They differ in
 * whether a field value is stored for retrieval, indexed for search, and split into tokens.
 */
package com.brametix.indexer;

import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.IndexOptions;

public class IndexFieldType {
	
	/**
	 * Stored only: with IndexOptions.NONE the value can be read back from a hit but no query can
	 * match it.
	 */
	public final static FieldType TYPE_STORED_NOT_INDEXED = new FieldType();
	public final static FieldType TYPE_STORED_UN_TOKENIZED = new FieldType();
	public final static FieldType TYPE_STORED_UN_TOKENIZED_OMITNORMS = new FieldType();
	public final static FieldType TYPE_STORED_TOKENSIED = new FieldType();   
	public final static FieldType TYPE_NO_STORED_UN_TOKENIZED = new FieldType();
	
	static {

		TYPE_STORED_NOT_INDEXED.setIndexOptions(IndexOptions.NONE);
		TYPE_STORED_NOT_INDEXED.setStored(true);
		TYPE_STORED_NOT_INDEXED.setTokenized(true);
		// freeze() makes the shared instance immutable, so a later setter call throws
		// IllegalStateException instead of changing every field built from it.
		TYPE_STORED_NOT_INDEXED.freeze();
			
		TYPE_STORED_UN_TOKENIZED.setIndexOptions(IndexOptions.DOCS);
		TYPE_STORED_UN_TOKENIZED.setOmitNorms(true);
		TYPE_STORED_UN_TOKENIZED.setStored(true);
		TYPE_STORED_UN_TOKENIZED.setTokenized(false);
		TYPE_STORED_UN_TOKENIZED.freeze();
		
		// Set up exactly like TYPE_STORED_UN_TOKENIZED: documents only, no norms, stored, and the
		// whole value indexed as one term.
		TYPE_STORED_UN_TOKENIZED_OMITNORMS.setIndexOptions(IndexOptions.DOCS);
		TYPE_STORED_UN_TOKENIZED_OMITNORMS.setOmitNorms(true);
		TYPE_STORED_UN_TOKENIZED_OMITNORMS.setStored(true);
		TYPE_STORED_UN_TOKENIZED_OMITNORMS.setTokenized(false);
		TYPE_STORED_UN_TOKENIZED_OMITNORMS.freeze();
		
		// Positions are indexed so phrase queries can match; the tokens come from the analyzer of
		// the IndexWriter that adds the field.
		TYPE_STORED_TOKENSIED.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
		TYPE_STORED_TOKENSIED.setStored(true);
		TYPE_STORED_TOKENSIED.setTokenized(true);
		TYPE_STORED_TOKENSIED.freeze();
		
		// Searchable by exact term, but the value is not stored, so a hit cannot return it; norms
		// are kept here.
		TYPE_NO_STORED_UN_TOKENIZED.setIndexOptions(IndexOptions.DOCS);
		TYPE_NO_STORED_UN_TOKENIZED.setStored(false);
		TYPE_NO_STORED_UN_TOKENIZED.setTokenized(false);
		TYPE_NO_STORED_UN_TOKENIZED.freeze();
		
	}
	

}
