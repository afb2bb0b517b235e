/*
 * Names of the Lucene fields that LireIndexWriter adds to each image document and
 * LireIndexSearcher reads back. Interface constants are implicitly public.
 */
package com.brametix.indexer.lire;

public interface LireIndexField {

		
	static final String DOC_ID = "imageUniqueId";
	static final String FILEPATH = "filePath";
	static final String IMAGE_TYPE = "imageType";
	static final String MEDIA_TYPE = "mediaType";
	static final String IMAGE_DATA = "imageData";
	
	
}
