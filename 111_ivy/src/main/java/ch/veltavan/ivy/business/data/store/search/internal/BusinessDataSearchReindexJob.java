/*
 * Rebuilds the search index of one business data type into a new index, then points the alias at
 * it. A ReaderThread pages records out of persistence through a Reader and pushes them into a
 * bounded Queue. Meanwhile the calling thread drains the Queue in write-window batches and
 * bulk-adds them; the two threads share only the Queue and the reader's failed flag. After the EOF
 * marker ends the drain, repeated passes re-read records modified since the previous pass began
 * and update them one at a time, until a pass finds none. Only then does recreateIndex swap the
 * alias and drop the old indices.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.business.data.store.restricted.IndexDocument;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.ElasticsearchException;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.IndexName;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestProvider;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Collectors;

/**
 * The reindex job is used to create a new index and incrementally fill it with data 
 * out of the database. Data can be changed while this job runs, therefore records 
 * modified during the reindex are read again and updated in the new index.
 */
@SuppressWarnings("rawtypes")
public class BusinessDataSearchReindexJob
{
  private static final Logger LOGGER = Logger.getClassLogger(BusinessDataSearchReindexJob.class);
  /**
   * Configuration keys read through IConfiguration defaults: the database page size used by
   * Reader, the bulk batch size used by Queue.takeNext and the capacity of the blocking queue.
   */
  public static final String DATABASE_WINDOW_SIZE = "Elasticsearch.Index.Reindex.ReadWindowSize";
  public static final String ELASTIC_SEARCH_WINDOW_SIZE = "Elasticsearch.Index.Reindex.WriteWindowSize";
  public static final String QUEUE_SIZE = "Elasticsearch.Index.Reindex.QueueSize";
  
  private final ISecurityContext securityContext;
  private final BusinessDataPersistence persistence;
  private final JestProvider jestProvider;  
  private final IndexName newIndex;
    
  public BusinessDataSearchReindexJob(ISecurityContext securityContext, BusinessDataPersistence persistence, JestProvider jestProvider, IndexName aliasIndexName)
  {
    this.securityContext = securityContext;
    this.persistence = persistence;
    this.jestProvider = jestProvider;
    // Each job writes into an index newly created from the alias name; its type is the business
    // data type that both the reader thread and the modified passes query.
    this.newIndex = aliasIndexName.createNewIndex();
  }
  
  /**
   * The alias is switched only after every pass has completed. If an ElasticsearchException
   * escapes or reading fails, the new index is deleted and the old indices stay in use.
   */
  public long recreateIndex() throws InterruptedException
  {
    long count = readDataAndUpdateIndex();
    jestProvider.getIndex(newIndex).linkAliasAndDeleteOldIndices();
    return count;
  }
    
  private long readDataAndUpdateIndex() throws InterruptedException
  {    
    Queue queue = new Queue();
    // The ReaderThread starts itself in its constructor, so reading begins at once and runs
    // concurrently with the draining below.
    ReaderThread readerThread = new ReaderThread(securityContext, persistence, queue, newIndex.getType());
    try
    {
      // first index all data delivered by the reader thread
      Date start = new Date();
      long count = readDataAndUpdateIndex(queue);
      // Checked only after the drain ends: the reader sets the volatile flag before its finally
      // enqueues EOF, so the flag is visible once EOF has been taken.
      if (readerThread.failed)
      {
        throw new IllegalStateException("Reading business data to recreate the index failed");
      }
      
      // then index the records that were modified since the first run started,
      // repeated until no more modified records are found
      readDataAndUpdateIndexWhileModified(start);
      
      return count;
    }
    catch (ElasticsearchException | IllegalStateException ex)
    {
      // Removes the partly filled index so the alias keeps pointing at the old indices.
      jestProvider.getIndex(newIndex).deleteIndex();
      throw ex;
    }
    finally
    {
      // Sets the stop flag and interrupts a reader blocked on the queue.
      readerThread.stopSmoothly();
    }
  }

  private long readDataAndUpdateIndex(Queue queue) throws InterruptedException
  {
    long count = 0;
    while (queue.hasNext())
    {
      // Checked per batch so an interrupt of the job thread ends the drain even while records keep
      // arriving; a blocking take in takeNext also throws on interrupt.
      if(Thread.interrupted())
      {
        throw new InterruptedException();
      }
      // Example: with a write window of 3 and queued records a, b, c, d, EOF, the first call
      // returns [a, b, c] and the second returns [d] and marks reading finished, after which
      // hasNext is false. A list is empty when EOF is taken first, which batchUpdateIndex skips.
      List<BusinessDataInfo<?>> records = queue.takeNext();
      count += records.size();
      batchUpdateIndex(records);
    }
    return count;
  }

  private void readDataAndUpdateIndexWhileModified(Date lastIndexCompletion)
  {
    long count = 0;
    do
    {
      // Taking the time before the pass lets the next pass cover everything modified while this
      // one ran. Example: the pass from the initial start finds 5 records, so another pass runs
      // from this pass's start; if that one finds 0, the loop ends.
      Date start = new Date();
      count = readModifiedDataAndUpdateIndex(lastIndexCompletion);
      lastIndexCompletion = start;
    }
    while (count > 0);
  }

  private long readModifiedDataAndUpdateIndex(Date previousIndexCompletion)
  {
    long count = 0;
    Reader reader = new Reader(securityContext, persistence, newIndex.getType(), previousIndexCompletion);
    // The do-while always issues at least one read, even when the Reader was marked finished in
    // its constructor because the store held no records.
    do
    {
      List<BusinessDataInfo<Object>> records = reader.readNext();
      updateIndex(records);
      count += records.size(); 
    }
    while (!reader.isFinished());
    return count;
  }
    
  /**
   * Updates the index with a list of records in one bulk operation. 
   * Does nothing if the list is empty.
   * @param records
   */
  private void batchUpdateIndex(List<BusinessDataInfo<?>> records)
  {
    // Also protects logBatchUpdate, whose first and last lookups need at least one record.
    if (records.isEmpty())
    {
      return;
    }    
    logBatchUpdate(records);
    jestProvider.getIndex(newIndex).addDocuments(toIndexDocs(records));
  }
  
  private void updateIndex(List<BusinessDataInfo<Object>> records)
  {
    if (records.isEmpty())
    {
      return;
    }
    records.forEach(this::updateIndex);
  }

  /**
   * Each record is updated on its own and any ElasticsearchException is logged and swallowed here,
   * so one failed document neither aborts the pass nor reaches the catch that deletes the new
   * index.
   */
  private void updateIndex(BusinessDataInfo<?> record)
  {
    try
    {
      logUpdate(record);
      jestProvider.getIndex(newIndex).updateDocument(toIndexDoc(record));
    }
    catch(ElasticsearchException ex)
    {
      if(ex.isConcurrentModificationException())
      {
        // we assume this is because the latest version is already indexed
        LOGGER.debug("Seems that the latest version of document is already indexed", ex);
      }
      else
      {
        LOGGER.warn("Update failed", ex);
      }
    }
  }

  private static List<IndexDocument> toIndexDocs(List<BusinessDataInfo<?>> records)
  {
    return records.stream()
            .map(BusinessDataSearchReindexJob::toIndexDoc)
            .collect(Collectors.toList());
  }

  /**
   * The document carries the record's id and version together with the search JSON derived from
   * its raw value.
   */
  private static IndexDocument toIndexDoc(BusinessDataInfo<?> info)
  {
    return new IndexDocument(info.getId(), info.getVersion(), IBusinessDataManager.toSearchIndexJson(info.getRawValue()));
  }
  
  private static void logBatchUpdate(List<BusinessDataInfo<?>> records)
  {
    if(LOGGER.isDebugEnabled())    
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Batch update index with ");
      builder.append(records.size());
      builder.append(" documents from ");
      BusinessDataInfo<?> first = records.get(0);
      BusinessDataInfo<?> last = records.get(records.size()-1);
      builder.append(first.getId());
      builder.append(" to ");
      builder.append(last.getId());
      LOGGER.debug(builder.toString());
    }
  }

  private static void logUpdate(BusinessDataInfo<?> record)
  {
    if(LOGGER.isDebugEnabled())    
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Update index with document ");
      builder.append(record.getId());
      builder.append(" because it was modified while reindexing");
      LOGGER.debug(builder.toString());
    }
  }
  
  /**
   * Pages through one type's records by keyset: each read passes the id of the last record of the
   * previous full window. The ReaderThread passes null for modifiedAfter, the modified passes pass
   * a pass start time.
   */
  private static final class Reader
  {
    private final ISecurityContext securityContext;
    private final BusinessDataPersistence persistence;
    private final String typeName;
    private final int windowSize = IConfiguration.instance().getOrDefault(BusinessDataSearchReindexJob.DATABASE_WINDOW_SIZE, Integer.class);
    
    private String lastReadId;
    private boolean finishedReading;
    private final Date modifiedAfter;

    private Reader(ISecurityContext securityContext, BusinessDataPersistence persistence, 
            String typeName, Date modifiedAfter)
    {
      this.securityContext = securityContext;
      this.persistence = persistence;
      this.typeName = typeName;
      if(modifiedAfter != null)
      {
        // truncate to whole seconds so that records modified within the same second are read too
        this.modifiedAfter = new Date((modifiedAfter.getTime() / 1000) * 1000);        
      }
      else
      {
        this.modifiedAfter = null;
      }
      
      // An empty store marks the reader finished up front, so the ReaderThread loop never reads.
      long count = persistence.countAll();
      if (count == 0)
      {
        finishedReading = true;
      }
    }

    private boolean isFinished()
    {
      return finishedReading;
    }

    @SuppressWarnings("unchecked")
    private List<BusinessDataInfo<Object>> readNext()
    {
      List<BusinessDataInfo<Object>> batch = persistence.readNextBatch(securityContext, typeName, modifiedAfter, lastReadId, windowSize);
      // A batch shorter than the window means the end was reached. Example: window 100, a full
      // batch of 100 stores the 100th id as the cursor for the next call; a following batch of 40
      // finishes reading. When the count is an exact multiple of the window, one more read returns
      // fewer and ends it.
      if (batch.size() < windowSize)
      {
        finishedReading = true;
      }
      else
      {
        lastReadId = batch.get(batch.size() - 1).getId();
      }
      return batch;
    }
  }
  
  /**
   * The queue is used to create a chain of IO-operations, that allows us to read data from database
   * while writing data to elastic search.<br>
   * The size of the batches written to elastic search and the size of the queue 
   * are configurable.
   */
  private static final class Queue
  {
    /**
     * Sentinel the reader enqueues when it stops; takeNext compares it by identity and drops it,
     * so it is never indexed.
     */
    private static final BusinessDataInfo<String> EOF = new EOF();
    /**
     * Bounded, so put blocks once this many records wait, keeping the reader at most that far
     * ahead of the writer.
     */
    private final ArrayBlockingQueue<BusinessDataInfo<?>> queue = new ArrayBlockingQueue<>(IConfiguration.instance().getOrDefault(QUEUE_SIZE, Integer.class));
    /**
     * Written and read only on the draining thread, in takeNext and hasNext.
     */
    private boolean finishedRead;
    private final int windowSize = IConfiguration.instance().getOrDefault(ELASTIC_SEARCH_WINDOW_SIZE, Integer.class);
    
    private boolean hasNext()
    {
      // False only after EOF was taken and every record before it was handed out.
      if(queue.isEmpty() && finishedRead)
      {
        return false;
      }
      return true;
    }

    private List<BusinessDataInfo<?>> takeNext() throws InterruptedException
    {
      List<BusinessDataInfo<?>> next = new ArrayList<>(windowSize);
      while (next.size() < windowSize)
      {
        BusinessDataInfo<?> record = queue.take();
        if (record==EOF)
        {
          finishedRead = true;
          break;
        }
        next.add(record);
      }
      return next;
    }

    private void putNext(List<BusinessDataInfo<Object>> values) throws InterruptedException
    {
      // Each put may block while the queue is full; an interrupt aborts in the middle of the list.
      for (BusinessDataInfo<?> value : values)
      {
        queue.put(value);
      }
    }

    private void finishedRead()
    {
      try
      {
        queue.put(EOF);
      }
      catch (InterruptedException ex)
      {
        // Keeps the interrupt status set on the reader thread.
        Thread.currentThread().interrupt();
      }
    }
  }
  
  /**
   * Producer side: reads pages through a Reader without modification filter and pushes each page
   * into the Queue until reading ends, fails or the job stops it.
   */
  private static final class ReaderThread extends Thread
  {
    private final Reader reader;
    private final Queue queue;
    /**
     * stopped is guarded by the monitor in stopSmoothly and isRunning; failed is volatile because
     * the job thread reads it without locking.
     */
    private boolean stopped;
    private volatile boolean failed;

    public ReaderThread(ISecurityContext securityContext, BusinessDataPersistence persistence, Queue queue, String typeName)
    {
      super();
      this.queue = queue;
      this.reader = new Reader(securityContext, persistence, typeName, null);
      start();
    }
    
    private synchronized void stopSmoothly()
    {
      this.stopped = true;
      interrupt();
    }
    
    private synchronized boolean isRunning()
    {
      return !(stopped || reader.isFinished());
    }

    @Override
    public void run()
    {
      try
      {
        while (isRunning())
        {
          List<BusinessDataInfo<Object>> nextData = reader.readNext();
          logReadNextData(nextData);
          queue.putNext(nextData);
        }
      }
      catch (InterruptedException ex)
      {
        // The job interrupts the reader when it ends; this is no read failure.
        Thread.currentThread().interrupt();
      }
      catch (Exception ex)
      {
        // Set before the finally enqueues EOF, so the job sees it once its drain ends.
        failed = true;
        LOGGER.error("Error during reading of business data to recreate the index", ex);
      }
      finally
      {
        // Enqueues EOF in every outcome so the draining thread's blocking take returns.
        queue.finishedRead();
      }
    }

    private static void logReadNextData(List<BusinessDataInfo<Object>> records)
    {
      if(LOGGER.isDebugEnabled() && !records.isEmpty())
      {
        StringBuilder builder = new StringBuilder();
        builder.append("Read ");
        builder.append(records.size());
        builder.append(" documents from ");
        BusinessDataInfo<?> first = records.get(0);
        BusinessDataInfo<?> last = records.get(records.size()-1);
        builder.append(first.getId());
        builder.append(" to ");
        builder.append(last.getId());
        LOGGER.debug(builder.toString());
      }
    }
  }
  
  /**
   * Marker record used only as the queue sentinel; its getters return null, zero or -1 and none of
   * them is read on the indexing path.
   */
  private static class EOF implements BusinessDataInfo<String>
  {
    @Override
    public String getId()
    {
      return null;
    }

    @Override
    public long getVersion()
    {
      return 0;
    }

    @Override
    public String getTypeName()
    {
      return null;
    }

    @Override
    public Class<String> getType()
    {
      return null;
    }

    @Override
    public Date getCreatedAt()
    {
      return null;
    }

    @Override
    public String getCreatedByUserName()
    {
      return null;
    }

    @Override
    public long getCreatedByAppId()
    {
      return -1;
    }

    @Override
    public Date getModifiedAt()
    {
      return null;
    }

    @Override
    public String getModifiedByUserName()
    {
      return null;
    }

    @Override
    public long getModifiedByAppId()
    {
      return -1;
    }

    @Override
    public String getRawValue()
    {
      return null;
    }

    @Override
    public long getSecuritySystemId()
    {
      return 0L;
    }
  }
}
