package com.brametix.indexer;

/**
 *  인덱서 종류 열거형 
 *  <ul>
 *  <li>Lire : Lire 인덱서 </li>
 *  <li> Timeline : 일반 메타 텍스트 인덱서 </li>
 *  </ul>
 *
 */
public enum IndexerType {

	/** Lire Image Indexer*/
	Lire("lire"),
	/**  General Text Indexer */
	Timeline("timeline");
	
	/**
	 * Name of this indexer's index directory, fixed per constant.
	 */
	String dirName = "";
	
	IndexerType( String dirName) {
		this.dirName = dirName;
	}
	
	public String getDirName() {
		return dirName;
	}

}
