/*
 * Rebuilds the file index from the database by deleting its index directory and then running two
 * progress-dialog tasks, Adult first and Movie second. Each pass loads every movie file entity of
 * one media type, maps it to a Lucene Document, and hands it to the shared file indexer. It
 * commits once after that type's loop, with one unit of progress per entity.
 */
package com.brametix.indexer.service.repair;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMFileIndexer;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.impl.AMIndexHelper;
import com.brametix.indexer.service.impl.EntityMapper;
import com.brametix.model.type.MediaType;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AMFileIndexRepair {

	public static void repair() {
		// A failed delete is only printed, so re-indexing still runs over whatever the directory
		// still holds.
		try {
			String dirPath = AMIndexHelper.getIndexDirPath(AMFileIndexer.INDEXER_TYPE);
			FileUtil.delete(dirPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("성인 모듈의 인덱싱을 업그레이드 합니다..");
				reIndex(MediaType.Adult, monitor);
			}
		};
		ThreadUtil.runProgressDialog(runnable, false);
		System.gc();

		IRunnableWithProgress runnable2 = new IRunnableWithProgress() {
			@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("영화 모듈의 인덱싱을 업그레이드 합니다..");
				reIndex(MediaType.Movie, monitor);
			}
		};
		ThreadUtil.runProgressDialog(runnable2, false);
		
	}

	private static void reIndex(MediaType mediaType, IProgressMonitor monitor) {
		List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileAll(mediaType);
		// The total work is the entity count, so an empty list gives a zero-length task that goes
		// straight to commit.
		monitor.beginTask("인덱싱 업그레이드 중..", list.size());
		AMFileIndexer indexer = AMIndexerManager.getAMFileIndexer();
		try {
			for(MovieFileEntity entity : list) {
				Document doc = EntityMapper.toDoc(entity);
				indexer.updateIndex(doc, false);
				monitor.worked(1);
			}
			// The commit is reached only when every update in the loop succeeded; an exception
			// skips it for this media type, and the error is only printed.
			indexer.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			monitor.done();
		}
		// Runs after the finally block, so the loaded list is emptied whether or not the pass
		// failed.
		list.clear();
	}

	
}
