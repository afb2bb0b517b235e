/*
 * Base for the per-IndexerType index writers. It opens a Lucene IndexWriter on the directory
 * AMIndexerService gives for the type and offers add, update, delete and clear, each followed by a
 * commit. Documents are identified by a DOC_ID field whose name depends on the type; updateIndex
 * and deleteIndex(String) look it up. Subclasses register their single instance in the shared
 * instancePool. close() and reopen() release and reacquire the writer under the instance lock.
 */
package com.brametix.indexer.general;

import com.brametix.indexer.IndexerType;
import com.brametix.indexer.lire.LireIndexField;
import com.brametix.indexer.timeline.TimelineIndexField;
import com.brametix.indexer.service.AMIndexerService;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public abstract class GeneralIndexWriter {

	private static final Logger logger = Logger.getLogger(GeneralIndexWriter.class.getName());
	
	/**
	 * Keyed by IndexerType. Lucene's write lock lets only one IndexWriter open a directory, so
	 * each type keeps one writer here.
	 */
	protected final static Map<IndexerType, GeneralIndexWriter> instancePool = new HashMap<IndexerType, GeneralIndexWriter>();

	protected IndexWriter	indexWriter;  
	protected Directory indexDirectory = null;
	IndexerType indexerType;
	private boolean isOpen = false;
	
	protected GeneralIndexWriter(IndexerType  indexerType ) throws IOException {
		this.indexerType = indexerType;
		openIndex( );
		isOpen = true;
	}
	
	/**
	 * 인덱스 디렉토리 오픈
	 * @throws IOException
	 */
	protected void openIndex( ) throws IOException {

		String indexDirPath = AMIndexerService.getInstance().getIndexDirPath(indexerType);
		indexDirectory = FSDirectory.open(Paths.get(indexDirPath));
			
		// WhitespaceAnalyzer splits tokenized fields on whitespace only and does no lowercasing.
		IndexWriterConfig conf = new IndexWriterConfig(new WhitespaceAnalyzer( ));
		IndexWriter iw = new IndexWriter(indexDirectory, conf);
		// Committing at once writes an index to disk even while it is empty, so a DirectoryReader
		// can open it before any document is added.
		iw.commit();
	    indexWriter = iw;
	    
	}
	
	public boolean isOpen( ) { 
		return isOpen;
	}
	
	public void addIndex(Document document) throws IOException {

		indexWriter.addDocument(document);
		// Each add is durable and visible to readers opened afterwards, at the cost of one commit
		// per call.
		indexWriter.commit();
	}

	/**
	 * 중복 데이터를 지우고 만들려고 할 경우
	 * @param document
	 * @throws IOException
	 */
	public void updateIndex(Document document) throws IOException { 
		String docId ="";
		if ( indexerType == IndexerType.Lire ) {
			docId = LireIndexField.DOC_ID;
		} else if ( indexerType == IndexerType.Timeline) {
			docId = TimelineIndexField.DOC_ID;
		}
		
		// Returns null if the document lacks the id field, so every document passed in must carry
		// it.
		String docIdValue = document.get(docId);
		
		// The delete and the add commit separately, so a reader opened between them sees neither
		// the old nor the new document.
		deleteIndex(docIdValue);
		addIndex(document);
		
	}
	
	/**
	 * docId를 이용하여 인덱스를 지운다. 이를 위해서 모든 document가  docId를 가지고 있어야 한다.
	 * @param docId
	 * @return 삭제 작업의 시퀀스 번호
	 * @throws IOException
	 */
	public long deleteIndex( String docId ) throws IOException {
		
		String docIdFieldName ="";
		if ( indexerType == IndexerType.Lire ) {
			docIdFieldName = LireIndexField.DOC_ID;
		} else if ( indexerType == IndexerType.Timeline) {
			docIdFieldName = TimelineIndexField.DOC_ID;
		}
		
		Term idTerm = new Term(docIdFieldName,docId);
		long ret = indexWriter.deleteDocuments(idTerm);
		indexWriter.commit();
		
		return ret;
		
	}
	
	/**
	 * unique id를 가지고 있는 Term으로 인덱스를 지운다.
	 * @param idTerm
	 * @return 삭제 작업의 시퀀스 번호
	 * @throws IOException
	 */
	public long deleteIndex(  Term idTerm ) throws IOException {
		
		long ret = indexWriter.deleteDocuments(idTerm);
		indexWriter.commit();
		
		return ret;
		
	}
	
	/**
	 * 인덱스의 모든 문서를 지운다. 
	 * @throws IOException
	 */
	public void clear( ) throws IOException {
		indexWriter.deleteAll();
		indexWriter.commit();
	}
	
	private synchronized void commit( ) throws IOException {
		indexWriter.commit();
	}
	
	/**
	 * 인덱스를 닫는다. 
	 * @throws IOException
	 */
	public void close( ) throws IOException{
		synchronized (this) {
			if (indexWriter != null)  indexWriter.close();
			indexWriter = null;
			if (indexDirectory != null)  indexDirectory.close();
			isOpen = false;
		}
	}
	
	/**
	 * 인덱스를 다시 open한다. Index의 reloading
	 * @throws IOException
	 */
	public void reopen( ) throws IOException{
		synchronized (this) {
			// Opens a fresh directory and IndexWriter. The previous writer must be closed first,
			// or its write lock is still held and opening fails.
			openIndex( );
			isOpen = true;
		}
		
	}
}
