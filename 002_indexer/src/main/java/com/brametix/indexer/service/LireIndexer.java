/*
 * Builds and queries a LIRE image-feature index of video frames so that visually similar or
 * duplicate media files can be found. imageIndexing fills the index first, taking files from
 * LireIndexSync, extracting a frame from each on a worker pool and writing it through updateIndex,
 * then committing once. The search overloads funnel into one method that runs a distance search
 * and maps hits back to LireEntity objects. Each findAllDuplicates overload calls imageIndexing
 * before it searches, groups the matches, and hands the groups to convertResult, which resolves
 * them to movie-file records.
 */
package com.brametix.indexer.service;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.indexer.lire.ExtendFastImageSearcher;
import com.brametix.indexer.lire.LireImageExtractor;
import com.brametix.indexer.lire.LireIndexSync;
import com.brametix.indexer.service.impl.AMIndexer;
import com.brametix.indexer.service.impl.EntityMapper;
import com.brametix.indexer.lire.AMLireExtractor;
import com.brametix.logger.Log;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.util.thread.ThreadUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.semanticmetadata.lire.builders.DocumentBuilder;
import net.semanticmetadata.lire.builders.GlobalDocumentBuilder;
import net.semanticmetadata.lire.imageanalysis.features.GlobalFeature;
import net.semanticmetadata.lire.searchers.ImageDuplicates;
import net.semanticmetadata.lire.searchers.ImageSearchHits;

import org.apache.ibatis.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Bits;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LireIndexer extends AMIndexer{
    private static final Logger logger = LoggerFactory.getLogger(LireIndexer.class);
    
    public final static IndexerType INDEXER_TYPE = IndexerType.Lire;
    public static int IMAGE_WIDTH = 400;
    public static int IMAGE_HEIGHT = 300;
    
    private GlobalDocumentBuilder builder;
    /**
     * Upper bound on hits each ExtendFastImageSearcher returns; search later keeps at most 40 of
     * these after filtering by media type.
     */
    public static int IMAGE_MAX_HITS = 200;
    
    /**
     * Feature classes registered with the document builder, so every indexed document carries all
     * of these features; it is filled once, by the constructor.
     */
    LinkedList<Class<? extends GlobalFeature>> useExtractorList = new LinkedList<>();
    /**
     * The builder must exist before any entity is mapped to a document, so it is created here
     * rather than lazily.
     */
    protected LireIndexer() {
        super(false);
        createDocumentBuilder();
    }
    @Override
    public IndexerType getIndexerType() {
        return INDEXER_TYPE;
    }
    @Override
    public String getDocIDFieldName() {
        // Field under which LIRE's builder stores each document's identifier, the same value
        // getLireEntity(String) later looks up.
        return DocumentBuilder.FIELD_NAME_IDENTIFIER;
    }

    /**
     * Registers twelve global features on one GlobalDocumentBuilder; searches later pick one of
     * them, ColorLayout in the duplicate scans, through createImageSearcher.
     */
    private void createDocumentBuilder(){
        
        builder = new GlobalDocumentBuilder(false);
        
        useExtractorList.add(AMLireExtractor.CEDD.getExtractor());
        useExtractorList.add(AMLireExtractor.FCTH.getExtractor());
        useExtractorList.add(AMLireExtractor.PHOG.getExtractor());
        useExtractorList.add(AMLireExtractor.JCD.getExtractor());
        
        //Copy Cut Detect&Compare AMLireExtractor
        useExtractorList.add(AMLireExtractor.AutoColorCorrelogram.getExtractor());
        useExtractorList.add(AMLireExtractor.ColorLayout.getExtractor());
        useExtractorList.add(AMLireExtractor.EdgeHistogram.getExtractor());
  
        //ETC Extractor
        useExtractorList.add(AMLireExtractor.BinaryPatternsPyramid.getExtractor());
        useExtractorList.add(AMLireExtractor.FuzzyOpponentHistogram.getExtractor());
        useExtractorList.add(AMLireExtractor.JpegCoefficientHistogram.getExtractor());
        useExtractorList.add(AMLireExtractor.LocalBinaryPatterns.getExtractor());
        useExtractorList.add(AMLireExtractor.ScalableColor.getExtractor());
        
        // Extractors are added in list order, so each document's fields follow the order of the
        // list above.
        for(Class<? extends GlobalFeature> extractor : useExtractorList){
            builder.addExtractor(extractor);
        }
    }
    
    /**
     * 해당 포맷 종류에 맞는 image searcher 생성
     */
    public ExtendFastImageSearcher createImageSearcher(AMLireExtractor type) throws IOException {
        // A new searcher is built on every call, with the extractor class of the requested feature
        // and the IMAGE_MAX_HITS cap.
        ExtendFastImageSearcher imageSearcher = new ExtendFastImageSearcher(IMAGE_MAX_HITS, type.getExtractor());
        return imageSearcher;
    }

    /**
     * Synchronized because imageIndexing calls this from several worker threads at once, so writes
     * to the index happen one at a time. A null document from the mapper is skipped, and any
     * exception is printed rather than passed to the caller.
     */
    public synchronized void updateIndex(LireEntity entity, boolean commit) throws IOException{
        try {
            Document doc = EntityMapper.toDoc(builder, entity);
            if(doc != null){
                updateIndex(doc, commit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * LIRE's GenericFastImageSearcher reads documents 0 .. numDocs() and skips deleted ones, so
     * while deleted documents stay it never sees the last live ones: merge them away first.
     */
    @Override
    public void commit() throws IOException {
        // forceMerge(1) rewrites the index into a single segment, so its cost grows with index
        // size and it runs on every commit that follows a deletion.
        if(indexWriter.hasDeletions()) indexWriter.forceMerge(1);
        super.commit();
    }
    
    /*
     * @see com.brametix.indexer.service.impl.AMIndexer#toDoc(com.brametix.entity.AMEntity)
     */
    @Override
    public Document toDoc(AMEntity entity) {
        // Any entity that is not a LireEntity yields null, so callers must handle a missing
        // document.
        if(entity instanceof LireEntity){
            Document doc = EntityMapper.toDoc(builder, (LireEntity) entity);
            return doc;
        } 
        
        return null;
    }
    
    /* 
     * @see com.brametix.indexer.service.impl.AMIndexer#repair()
     */
    @Override
    public void repair() {

    }

    
    /**
     * Looks the document up by its LIRE identifier and maps only the first match; returns null
     * when nothing matches.
     */
    public LireEntity getLireEntity(String docId){
        List<Document> searchResult = searchById(docId);
        
        if(!searchResult.isEmpty()){
            Document doc = searchResult.get(0);
            LireEntity indexEntity = EntityMapper.toLireEntity(doc);
            
            return indexEntity;
        }
        return null;
    }
    
    /**
     * 유사한 이미지 검색 (같은 mediaType, 최대 40건)
     */
    public List<LireEntity> similarImageSearch(AMLireExtractor type, String mediaType, byte[] img){
        // Starts as an empty list so that an IOException from decoding or searching still gives
        // the caller an empty result rather than null.
        List<LireEntity> docList = new ArrayList<>();
        try {
            docList = search(type, mediaType, img);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return docList;
    }
    
    public List<LireEntity> search(AMLireExtractor type, String mediaType, byte[] imgData) throws IOException{
        // Decodes the raw bytes into an image before the shared search runs on it.
        BufferedImage img = ImageUtil.toBufferedImage(imgData);
        
       return search(type, mediaType, img);
    }
    
    public List<LireEntity> search(AMLireExtractor type, String mediaType, BufferedImage img){
        // A score of -1 turns off the similarity cutoff, since the cutoff applies only when score
        // is above zero.
        return search(type, mediaType, img, -1);
    }
    
    public List<LireEntity> search(AMLireExtractor type, String mediaType, BufferedImage img, double score){
        List<LireEntity> list = new ArrayList<>();
        
        // The searcher is released in the finally block below, including on the early return
        // inside the loop.
        IndexSearcher searcher = acquireSearcher();
        try{
            IndexReader indexReader = searcher.getIndexReader();
            ExtendFastImageSearcher imageSearcher = createImageSearcher(type);
            
            // Hits come back ordered by distance, nearest first, and are read back from the same
            // reader that was searched.
            ImageSearchHits hits = imageSearcher.search(img, indexReader);
            for (int i = 0; i < hits.length(); i++) {
                
                Document doc = indexReader.document(hits.documentID(i));
                LireEntity entity = EntityMapper.toLireEntity(doc);
                // Hits of another media type are skipped without counting toward the 40-entry
                // limit.
                if(entity.getMediaType().equals(mediaType)){
                    
                    double hitScore = hits.score(i);
                    // Distance is turned into a similarity percentage: a hit distance of 12.5
                    // gives 87.5, so with score 90 the loop returns at that hit, while with score
                    // 80 it is kept.
                    double realScore = 100d - hitScore;
                    // hits are ordered by distance, so stop at the first one below the requested similarity
                    if(score > 0 && realScore < score){
                        return list;
                    }
                    entity.setHitScore(hitScore);
                    list.add(entity);
                    // At most 40 entities are returned, taken from the first IMAGE_MAX_HITS hits
                    // only.
                    if(list.size() >= 40){
                        break;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            release(searcher);
        }
        return list;
    }
    
    /*
     * 주어진 mediaId에 해당하는 LireEntity 검색
     * 있다면 return, 없다면 null
     */
    public LireEntity getLireEntity(LireEntity.LireType lireType, String mediaId){
        // A null type means Compare, the type that imageIndexing's extracted entries are looked up
        // by.
        if(lireType == null){
            lireType = LireEntity.LireType.Compare;
        }
        List<Query> queryList = new ArrayList<Query>();
        // Two exact term queries, one on lireType and one on mediaId, are passed together to
        // searchBooleanQuery.
        Term term = new Term("lireType", lireType.name());
        Query query = new TermQuery(term);
        queryList.add(query);
        
        term = new Term("mediaId", mediaId);
        query = new TermQuery(term);
        queryList.add(query);
        

        // Only the first returned document is mapped; any further matches are ignored.
        List<Document> docList = searchBooleanQuery(queryList, 1, 50);
        if(docList.size() > 0){
            return EntityMapper.toLireEntity(docList.get(0));
        }
        
        return null;
    }
    
    /**
     * Indexing runs first, so duplicates are searched in an index that already holds the files
     * that needed indexing.
     */
    public List<DuplicateEntity> findAllDuplicates(IProgressMonitor monitor) {
        //이미지 색인이 되어있는지 확인 후 아니라면 색인화 수행
        imageIndexing(monitor);
        
        List<DuplicateEntity> resultList = new ArrayList<DuplicateEntity>();
        try {
            IndexSearcher searcher = acquireSearcher();
            HashMap<Integer, List<LireEntity>> mapResult;
            try {
                mapResult = new HashMap<Integer, List<LireEntity>>();
                // Duplicate groups are found on the ColorLayout feature only, using LIRE's exact
                // duplicate detection.
                ImageDuplicates imgDup = createImageSearcher(AMLireExtractor.ColorLayout).findDuplicates(searcher.getIndexReader());
                if(imgDup != null){
                    // Groups are numbered from 1 in the order LIRE returns them.
                    int no = 1;
                    for(int i = 0; i < imgDup.length(); i++){
                        List<String> dup = imgDup.getDuplicate(i);
                        List<LireEntity> list = new ArrayList<LireEntity>();
                        for(String docId : dup){
                            //doc 읽어서 적용하기..
                            LireEntity entity = getLireEntity(docId);
                            if(entity != null) list.add(entity);
                        }
                        mapResult.put(no, list);
                        no++;
                    }
                }else{
                    logger.warn("findAllDuplicates - image dup is null");
                }
            } finally {
                release(searcher);
            }
            
            // Groups with fewer than two resolvable movie files are dropped by convertResult.
            resultList = convertResult(mapResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }
    
    /**
     * Same flow as findAllDuplicates(IProgressMonitor), except that groups come from LIRE's
     * similar-duplicate search instead of the exact one.
     */
    private List<DuplicateEntity> findSimilarDuplicates(IProgressMonitor monitor) {
        //이미지 색인이 되어있는지 확인 후 아니라면 색인화 수행
        imageIndexing(monitor);
        
        List<DuplicateEntity> resultList = new ArrayList<DuplicateEntity>();
        try {
            IndexSearcher searcher = acquireSearcher();
            HashMap<Integer, List<LireEntity>> mapResult;
            try {
                mapResult = new HashMap<Integer, List<LireEntity>>();
                // ColorLayout is the only feature used for similar-duplicate grouping.
                ImageDuplicates imgDup = createImageSearcher(AMLireExtractor.ColorLayout).findSimilarDuplicates(searcher.getIndexReader());
                if(imgDup != null){
                    int no = 1;
                    for(int i = 0; i < imgDup.length(); i++){
                        List<String> dup = imgDup.getDuplicate(i);
                        List<LireEntity> list = new ArrayList<LireEntity>();
                        for(String docId : dup){
                            //doc 읽어서 적용하기..
                            LireEntity entity = getLireEntity(docId);
                            if(entity != null) list.add(entity);
                        }
                        mapResult.put(no, list);
                        no++;
                    }
                }else{
                    logger.warn("findAllDuplicates - image dup is null");
                }
            } finally {
                release(searcher);
            }
            
            resultList = convertResult(mapResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }
    
    
    /**
     * Runs one similarity search per live document in the index, in parallel, and builds a group
     * for each document that has at least one neighbour of its own media type at or above the
     * score.
     */
    public List<DuplicateEntity> findAllDuplicates(IProgressMonitor monitor, final double score) {
        if(monitor == null)monitor = new NullProgressMonitor();
        //이미지 색인이 되어있는지 확인 후 아니라면 색인화 수행
        imageIndexing(monitor);
        
        // Written by several worker tasks at once; the put below is additionally synchronized so
        // that reading size() and storing under that key happen as one step.
        final ConcurrentHashMap<Integer, List<LireEntity>> hashMap = new ConcurrentHashMap<Integer, List<LireEntity>>();
        
        
        IndexSearcher indexSearcher = acquireSearcher();
        IndexReader reader = indexSearcher.getIndexReader();
        Bits liveDocs = MultiFields.getLiveDocs(reader);
        // Progress is sized by live documents, although the loop below visits every slot up to
        // maxDoc and skips the deleted ones.
        int docs = reader.numDocs();
        monitor.beginTask("중복 의심 파일 검사중..", docs);
        // Ten worker threads; each task calls search, which acquires and releases its own index
        // searcher.
        ExecutorService executorService = ThreadUtil.createThreadExecutor(10);
        CompletionService<String> completeService = new ExecutorCompletionService<String>(executorService);
        List<Future<String>> futures = new ArrayList<Future<String>>();
        try {
            for(int i = 0; i < reader.maxDoc(); i++){
                // MultiFields.getLiveDocs returns null for an index without deletions, so liveDocs
                // is only read after hasDeletions() confirms there are some.
                if (reader.hasDeletions() && !liveDocs.get(i)){
                    continue;
                }
                Document doc = reader.document(i);
                // Documents that cannot be mapped to an entity are skipped and get no task.
                final LireEntity ownEntity = EntityMapper.toLireEntity(doc);
                
                if(ownEntity == null) continue;
                futures.add(completeService.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        BufferedImage bufferImage = ImageUtil.toBufferedImage(ownEntity.getImageData());
                        try {
                            // The cutoff passed in here means only neighbours with a similarity of
                            // at least score are returned.
                            List<LireEntity> result = search(AMLireExtractor.ColorLayout, ownEntity.getMediaType(), bufferImage, score);
                            
                            List<LireEntity> dupList = new ArrayList<LireEntity>();
                            for(LireEntity entity : result){
                                //본인 제외......
                                if(ownEntity.getDocId().equals(entity.getDocId())){
                                    continue;
                                }
                                dupList.add(entity);
                            }
                            
                            if(dupList.isEmpty() == false){
                                dupList.add(ownEntity);
                                // Keys become 0, 1, 2 and so on, in order of task completion, and
                                // the document itself is appended last to its own group.
                                synchronized (hashMap) { hashMap.put(hashMap.size(), dupList); }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        
                        return ownEntity.getFilePath();
                    }
                    
                }));
            }
            
            // Exactly one completed task is taken per submitted task, so the loop waits until
            // every search has finished unless it is cancelled.
            int total = futures.size();
            
            for(int i = 0 ; i < total; i++){
                if(monitor.isCanceled()){
                    // Cancellation interrupts running tasks and stops collecting; groups already
                    // stored are still filtered and returned below.
                    executorService.shutdownNow(); 
                    break;
                }
                try {
                    String result = completeService.take().get();
                    monitor.setTaskName((i + 1) + "/" + total + " - 분석중 : " + result);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                monitor.worked(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Runs after every completion has been taken or after cancellation, so the searcher
            // used to read documents is no longer needed.
            release(indexSearcher);
            executorService.shutdown();
            monitor.done();
        }
        
        // drop groups that share a file with an earlier group
        Map<Integer, List<LireEntity>> retMap = new HashMap<Integer, List<LireEntity>>();
        List<String> dupCheckList = new ArrayList<String>();
        // A group is dropped as soon as one of its paths was already recorded, and paths recorded
        // before that point stay recorded. With {a,b} then {c,b}, c is recorded, the second group
        // is dropped at b, and a later {c,d} is also dropped. The outcome depends on the map's
        // iteration order.
        for(Integer key : hashMap.keySet()){
            boolean isDup = false;
            List<LireEntity> list = hashMap.get(key);
            for(LireEntity lire : list){
                if(dupCheckList.contains(lire.getFilePath())){
                    isDup = true;
                    break;
                }else{
                    dupCheckList.add(lire.getFilePath());
                }
            }
            if(!isDup){
                // Surviving groups get keys starting at 1.
                retMap.put(retMap.size() + 1, list);
            }
        }

        return convertResult(retMap);
    }
    
    
    /**
     * Searches only the given movie files, using their Compare entries, and unlike the
     * two-argument overload it keeps every group without the shared-path filtering. The monitor is
     * used directly, so it must not be null here.
     */
    public List<DuplicateEntity> findAllDuplicates(IProgressMonitor monitor, final double score, List<MovieFileEntity> findTargetList){
        //이미지 색인이 되어있는지 확인 후 아니라면 색인화 수행
        imageIndexing(monitor);
        
        
        final Map<Integer, List<LireEntity>> hashMap = new HashMap<Integer, List<LireEntity>>();
        // Progress is sized by the full target list, even though targets without an indexed image
        // are skipped and get no task.
        monitor.beginTask("중복 의심 파일 검사중..", findTargetList.size());
        
        final AMLireExtractor extractorType = AMLireExtractor.ColorLayout;
        
        IndexSearcher indexSearcher = acquireSearcher();
        
        ExecutorService executorService = ThreadUtil.createThreadExecutor(10);
        CompletionService<LireEntity> completeService = new ExecutorCompletionService<LireEntity>(executorService);
        List<Future<LireEntity>> futures = new ArrayList<Future<LireEntity>>();
        try {
            for(MovieFileEntity movieEntity : findTargetList){
                // Entries are found by the file's UUID, which imageIndexing stores as the entity's
                // media id.
                final LireEntity lireEntity = getLireEntity(LireEntity.LireType.Compare, movieEntity.getFileUUID());
                if(lireEntity == null) continue;
                
                if(lireEntity.getImageData() == null){
                    logger.error("image is null : " + movieEntity.getFilePath());
                    continue;
                }
                // An exception from search is not caught inside this task, so it surfaces as an
                // ExecutionException in the collection loop and that file adds no group.
                futures.add(completeService.submit(new Callable<LireEntity>() {
                    @Override
                    public LireEntity call() throws Exception {
                        BufferedImage bufferImage = ImageUtil.toBufferedImage(lireEntity.getImageData());
                        List<LireEntity> dupResult = search(extractorType, lireEntity.getMediaType(), bufferImage, score);
                        
                        List<LireEntity> dupList = new ArrayList<LireEntity>();
                        for(LireEntity entity : dupResult){
                            //본인 제외......
                            if(lireEntity.getDocId().equals(entity.getDocId())){
                                continue;
                            }

                            dupList.add(entity);
                        }
                        
                        if(dupList.isEmpty() == false){
                            dupList.add(lireEntity);
                            // Because this map is a plain HashMap, all writes go through this
                            // lock. When two targets match each other, each adds its own group, so
                            // the same pair can appear twice.
                            synchronized (hashMap) { hashMap.put(hashMap.size(), dupList); }
                        }
                        return lireEntity;
                    }
                    
                }));
            }
            
            int total = futures.size();
            
            for(int i = 0 ; i < total; i++){
                if(monitor.isCanceled()){
                    executorService.shutdownNow(); 
                    break;
                }
                try {
                    LireEntity entity = completeService.take().get();
                    if(entity != null)
                        monitor.setTaskName((i + 1) + "/" + total + " - 분석중 : " + entity.getFilePath());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                monitor.worked(1);
            }
            monitor.done();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            release(indexSearcher);
            try {
                // Commits in the finally block, so writes from the indexing step are flushed even
                // when the scan fails or is cancelled.
                commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            executorService.shutdown();
        }
        
       // Groups are resolved and renumbered by convertResult, which drops any group left with
       // fewer than two files.
       return convertResult(hashMap);
    }
    
    /**
     * Turns each group of entities into a DuplicateEntity by looking up every media id as a
     * fileUUID in the movie-file database. An exception stops the conversion and returns the
     * groups built so far.
     */
    private List<DuplicateEntity> convertResult(Map<Integer, List<LireEntity>> mapResult){
        List<DuplicateEntity> retList = new ArrayList<DuplicateEntity>();
        try {
            int i = 1;
            for(Map.Entry<Integer, List<LireEntity>> entry : mapResult.entrySet()){
                List<LireEntity> dupList = entry.getValue();
                
                DuplicateEntity dupEntity = new DuplicateEntity();
                
                for(LireEntity iEntity : dupList){
                    String mediaId = iEntity.getMediaId();
                    // Entities whose record is missing or has an empty file path are left out of
                    // the group.
                    MovieFileEntity mEntity = AMDB.getMovieFileDB().getMovieFileByColumn("fileUUID", mediaId);
                    
                    if(mEntity == null || !Utils.isNotEmpty(mEntity.getFilePath())){
                        continue;
                    }
                    
                    dupEntity.addDuplicateFile(mEntity);
                }
                
                // A group of three entities with one missing record keeps two files and stays,
                // while one with two missing records falls to a single file and is dropped.
                if(dupEntity.isEmpty() || dupEntity.size() < 2){
                    continue;
                }
                // Sequence numbers count only the groups kept, so they stay 1, 2, 3 with no gaps.
                dupEntity.setSeq(i++);
                retList.add(dupEntity);
            }
            return retList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return retList;
    }
    
    /**
     * Indexes every file LireIndexSync reports as needing it, on five worker threads, and commits
     * once at the end instead of after each file.
     */
    public void imageIndexing(IProgressMonitor monitor){
        if(monitor == null)monitor = new NullProgressMonitor();
        
        // Progress is split into 20 units for building the list and submitting tasks and 80 units
        // for waiting on the extractions.
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        SubMonitor child1 = subMonitor.split(20);
        ExecutorService executorService = ThreadUtil.createThreadExecutor(5);
        CompletionService<LireEntity> completeService = new ExecutorCompletionService<LireEntity>(executorService);
        List<Future<LireEntity>> futures = new ArrayList<Future<LireEntity>>();
        try{
            child1.setTaskName("데이타 구성중...");
            // Two ticks follow: one after the list is built and one after all tasks are submitted.
            child1.setWorkRemaining(2);
            LireIndexSync sync = new LireIndexSync();
            // Files missing from disk are skipped below, so the number of tasks can be lower than
            // the size of this list.
            final List<VideoInfoEntity> needIndexList = sync.getNeedIndexList();
            child1.worked(1);
            
            System.out.println("imageIndexing - required index total count  : " + needIndexList.size());
            for(final VideoInfoEntity vInfo : needIndexList){
                // Existence is checked before submitting, so no worker is spent on a path that is
                // already gone.
                File file = new File(vInfo.getFilePath());
                if(!file.exists()){
                    logger.warn("파일이 존재하지 않습니다. - " + vInfo.getFilePath());
                    continue;
                }
                futures.add(completeService.submit(new Callable<LireEntity>() {
                    @Override
                    public LireEntity call() throws Exception {
                        LireEntity lireEntity = new LireEntity();
                        lireEntity.setMediaId(vInfo.getFileUUID());
                        lireEntity.setFilePath(vInfo.getFilePath());
                        lireEntity.setMediaType(vInfo.getMediaType());
                        // The entity is filled with the file's id, path and media type first, and
                        // the extractor returns either the completed entity or null.
                        lireEntity = LireImageExtractor.extractImageForCompare(vInfo.getFilePath(), lireEntity);
                        
                        if(lireEntity == null) {
                            // entity without image data marks a failed extraction
                            logger.error("Lire image extract error : " + vInfo.getFilePath());
                            lireEntity = new LireEntity();
                            lireEntity.setFilePath(vInfo.getFilePath());
                        }else{
                            // Written without committing; the single commit in the finally block
                            // flushes all workers' documents together.
                            updateIndex(lireEntity, false);
                        }
                        
                        return lireEntity;
                    }
                }));
            }
            child1.worked(1);
            child1.done();
            
            int total = futures.size();
            SubMonitor child2 = subMonitor.split(80);
            child2.setWorkRemaining(total);
            child2.setTaskName("영상 색인화 작업중..");
            // Each completed task is taken in completion order, so the counter shows files
            // finished rather than their list position.
            for(int i = 0 ; i < total; i++){
                if(child2.isCanceled()){
                    logger.debug("lire index cancel : " + i + " / " + total);
                    executorService.shutdownNow(); 
                    break;
                }
                try {
                    LireEntity tEntity = completeService.take().get();
                    
                    // Missing image data identifies the placeholder built for a failed extraction,
                    // which is reported through Log.sendError.
                    if(tEntity.getImageData() != null){
                        child2.setTaskName((i + 1)  + "/" + total + " - " + tEntity.getFilePath());
                        System.out.println((i + 1)  + "/" + total + " - " + tEntity.getFilePath());
                    }else{
                        child2.setTaskName((i + 1)  + "/" + total + " - 영상 오류 있음 : "  + tEntity.getFilePath());
                        Log.sendError("영상 오류 있는 파일 (색인화 불가) - " + tEntity.getFilePath());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                child2.worked(1);
            }
            child2.done();
            logger.debug("lire index complte : " + total);
            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                // Commits even after cancellation or an error, so documents already written by
                // workers are kept.
                commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            executorService.shutdown();
        }
    }
    
    public static void main(String[] args) {
        // Turns off MyBatis logging, then runs a full indexing pass with no progress monitor,
        // which imageIndexing replaces with a NullProgressMonitor.
        LogFactory.useNoLogging();
        try{
            LireIndexer indexer = AMIndexerManager.getLireIndexer();
            
            indexer.imageIndexing(null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
