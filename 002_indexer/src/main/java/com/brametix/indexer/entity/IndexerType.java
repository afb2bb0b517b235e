/*
 * Lists the index kinds, each with a directory name plus a width and height; AMFile and Master
 * carry -1 for both, Lire and Timeline2 224.
 */
package com.brametix.indexer.entity;

public enum IndexerType {
	AMFile("amfile", -1, -1),
	Master("master", -1, -1), 
	Lire("lire", 224, 224),
	Timeline2("timeline2", 224, 224);
	
	String dirName = "";
	int width = -1;
	int height = -1;
	
	IndexerType(String dirName, int width, int height)
	{
		this.dirName = dirName;
		this.width = width;
		this.height = height;
	}

	public String getDirName() {
		return dirName;
	}

}
