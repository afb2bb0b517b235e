package com.brametix.indexer.service.repair;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.AMMasterIndexer;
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
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AMMasterIndexRepair {

	public static void repair() {
		try {
			// A failed delete is only printed, and the re-index tasks below still run.
			String dirPath = AMIndexHelper.getIndexDirPath(IndexerType.Master);
			FileUtil.delete(dirPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("배우 인덱싱을 업그레이드 합니다..");
				reIndexActor(monitor);
			}
		};
		ThreadUtil.runProgressDialog(runnable, false);

		IRunnableWithProgress runnable2 = new IRunnableWithProgress() {
			@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("마스터1 데이타 인덱싱을 업그레이드 합니다..");
				// The parent monitor gets 100 ticks, and each split takes 50 for one list. Each
				// child's beginTask then rescales its entity count into those 50 ticks. With 200
				// categories, for example, each worked(1) advances the parent by a quarter tick.
				SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
				SubMonitor child1 = subMonitor.split(50);
				// Passing false and then true covers both values of the isMyTag filter for Adult
				// categories, each with its own commit.
				reIndexAdultCategory(false, child1);
				SubMonitor child2 = subMonitor.split(50);
				reIndexAdultCategory(true, child2);
				// Closes the parent monitor after both children have been used up.
				monitor.done();
			}
		};
		ThreadUtil.runProgressDialog(runnable2, false);
		
		IRunnableWithProgress runnable3 = new IRunnableWithProgress() {
			@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("마스터2 데이타 인덱싱을 업그레이드 합니다..");
				SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
				SubMonitor child1 = subMonitor.split(50);
				reIndexNationGroup(MediaType.Adult, child1);
				SubMonitor child2 = subMonitor.split(50);
				reIndexNationGroup(MediaType.Movie, child2);
				monitor.done();
			}
		};
		ThreadUtil.runProgressDialog(runnable3, false);
	}

	/**
	 * Loads every actor from the AMDB connection, indexes each one, and commits once at the end,
	 * with one unit of progress per actor.
	 */
	private static void reIndexActor(IProgressMonitor monitor) {
		List<ActorEntity> list = AMDB.getActorDB().getActorAll(IDBConnection.DBType.AMDB);
		monitor.beginTask("배우 인덱싱 업그레이드 중..", list.size());
		AMMasterIndexer indexer = AMIndexerManager.getAMMasterIndexer();
		try {
			for(ActorEntity entity : list) {
				Document doc = EntityMapper.toDoc(entity);
				indexer.updateIndex(doc, false);
				monitor.worked(1);
			}
			// Skipped when any update throws, so a partial batch is not committed by this method.
			indexer.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			monitor.done();
		}
		list.clear();
	}

	/**
	 * The isMyTag flag picks which Adult category list is loaded. Progress is reported on whatever
	 * monitor is passed in, which is a 50-tick SubMonitor child when called from repair.
	 */
	private static void reIndexAdultCategory(boolean isMyTag, IProgressMonitor monitor) {
		List<CategoryEntity> list = AMDB.getCategoryDB().getCategoryList(MediaType.Adult, isMyTag, IDBConnection.DBType.AMDB);
		monitor.beginTask("마스터1 인덱싱 업그레이드 중..", list.size());
		AMMasterIndexer indexer = AMIndexerManager.getAMMasterIndexer();
		try {
			for(CategoryEntity entity : list) {
				Document doc = EntityMapper.toDoc(entity);
				indexer.updateIndex(doc, false);
				monitor.worked(1);
			}
			indexer.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			monitor.done();
		}
		list.clear();
	}

	private static void reIndexNationGroup(MediaType mediaType, IProgressMonitor monitor) {
		// The lookup takes the enum constant's name as a string, so the name of MediaType.Adult or
		// MediaType.Movie is passed as-is.
		List<NationGroupEntity> list = AMDB.getActorDB().getNationGroupList(mediaType.name());
		monitor.beginTask("마스터2 인덱싱 업그레이드 중..", list.size());
		AMMasterIndexer indexer = AMIndexerManager.getAMMasterIndexer();
		try {
			for(NationGroupEntity entity : list) {
				Document doc = EntityMapper.toDoc(entity);
				indexer.updateIndex(doc, false);
				monitor.worked(1);
			}
			indexer.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			monitor.done();
		}
		// Runs after the finally block, so the list is cleared whether or not indexing succeeded.
		list.clear();
	}
}
