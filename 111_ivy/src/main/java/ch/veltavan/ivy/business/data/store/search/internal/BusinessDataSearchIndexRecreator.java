/*
 * Rebuilds one business data type's search index by dropping it and reindexing the stored records.
 * A reader thread walks backwards through modification time in windows and pushes records into a
 * bounded blocking queue. Meanwhile, the calling thread takes batches of up to windowSize records,
 * converts them to index documents and adds them to the index. An EOF marker, compared by
 * identity, ends the consumer loop. An interrupt of the caller stops the reader and is rethrown.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataSearchIndex;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Collectors;

/**
 * NOTE: only compatible with JestClient
 */
public class BusinessDataSearchIndexRecreator
{
  private static final Logger LOGGER = Logger.getClassLogger(BusinessDataSearchIndexRecreator.class);
  
  public static final int DEFAULT_WINDOW_SIZE = 1000;
  private final BusinessDataPersistence persistence;
  private final ElasticBusinessDataSearchIndex searchIndex;
  private final String typeName;
  
  public BusinessDataSearchIndexRecreator(BusinessDataPersistence persistence, String typeName)
  {
    this.persistence = persistence;
    this.searchIndex = new ElasticBusinessDataSearchIndex();
    this.typeName = typeName;
  }

  public long recreateIndex() throws InterruptedException
  {
    // The index is dropped first, so the documents added afterwards make up the whole new index
    // for this type.
    searchIndex.deleteIndex(typeName);
    return readDataAndUpdateIndex();
  }

  private long readDataAndUpdateIndex() throws InterruptedException
  {
    long count = 0;
    Queue queue = new Queue();
    ReaderThread readerThread = new ReaderThread(persistence, queue, typeName);
    try
    {
      while (queue.hasNext())
      {
        // Checked once per batch. On interrupt the reader is stopped and interrupted, also out of a
        // blocking put, and the exception is passed on.
        if (Thread.interrupted())
        {
          throw new InterruptedException();
        }
        List<BusinessDataInfo<?>> records = queue.takeNext();
        count += records.size();
        updateIndex(records);
      }
      return count;
    }
    catch (InterruptedException ex)
    {
      // The reader is stopped before the exception is rethrown. Its stop flag keeps it from
      // posting the marker to a queue that nobody takes from any more.
      readerThread.stopSmoothly();
      throw ex;
    }
  }

  private void updateIndex(List<BusinessDataInfo<?>> records)
  {
    // A batch is empty when the marker is the first element taken. Returning early also keeps
    // logBatchUpdate from reading the first and last record of an empty list.
    if (records.isEmpty())
    {
      return;
    }
    logBatchUpdate(records);
    searchIndex.addAll(typeName, toIndexDocs(records));
  }

  private static List<BusinessDataSearchIndex.IndexDocument> toIndexDocs(List<BusinessDataInfo<?>> records)
  {
    return records.stream().map(record -> BusinessDataSearchIndex.toIndexDoc(record)).collect(Collectors.toList());
  }

  /**
   * windowSize is static, so this sets both the reader's query size and the consumer's batch size
   * for every recreator.
   */
  public static void setWindowSize(int windowSize)
  {
    Reader.windowSize = windowSize;
  }
  
  private static class Queue
  {

    /**
     * Bounded to 20,000 records, so the reader blocks in put whenever indexing falls behind.
     */
    private ArrayBlockingQueue<BusinessDataInfo<?>> queue = new ArrayBlockingQueue<>(20_000);
    private boolean finishedRead;
    private final static BusinessDataInfo<String> EOF = new EOF();
    
    private boolean hasNext()
    {
      if (queue.isEmpty() && finishedRead)
      {
        return false;
      }
      return true;
    }
    
    private List<BusinessDataInfo<?>> takeNext() throws InterruptedException
    {
      // Blocks on take until records arrive, filling up to windowSize. For example, with
      // windowSize 1000 and 2,500 queued records followed by the marker, three calls return 1000,
      // 1000 and 500 records, and the last of them sets finishedRead.
      List<BusinessDataInfo<?>> next = new ArrayList<>(BusinessDataSearchIndexRecreator.Reader.windowSize);
      while (next.size() < BusinessDataSearchIndexRecreator.Reader.windowSize)
      {
        BusinessDataInfo<?> record = queue.take();
        if (record == EOF)
        {
          finishedRead = true;
          break;
        }
        next.add(record);
      }
      return next;
    }
    
    private void putNext(List<BusinessDataInfo<?>> values) throws InterruptedException
    {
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
      }
    }
    
  }
  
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
    
  }
  
  private static class ReaderThread extends Thread
  {
    private Reader reader;
    private Queue queue;
    /**
     * Volatile because run reads it in its finally block, outside the lock that stopSmoothly holds
     * when it sets the flag.
     */
    private volatile boolean stopped;
    
    public ReaderThread(BusinessDataPersistence persistence, Queue queue, String typeName)
    {
      this.queue = queue;
      this.reader = new Reader(persistence, typeName);
      start();
    }
    
    private synchronized void stopSmoothly()
    {
      stopped = true;
      interrupt();
    }
    
    private synchronized boolean isRunning()
    {
      if (stopped || reader.isFinished())
      {
        return false;
      }
      return true;
    }
    
    @Override
    public void run()
    {
      try
      {
        while(isRunning())
        {
          List<BusinessDataInfo<?>> nextData = reader.readNext();
          logReadNextData(nextData);
          queue.putNext(nextData);
        }
      }
      catch (Exception ex)
      {
        // Any exception ends reading and is only logged here. This includes an
        // InterruptedException raised by put after stopSmoothly.
        LOGGER.error("Error during reading of business data to recreate the index", ex);
      }
      finally
      {
        // Posts the marker, also after a read error, so the consumer's take does not wait
        // for records that never come. Once stopped, the consumer no longer takes.
        if (!stopped)
        {
          queue.finishedRead();
        }
      }
    }
    
    private void logReadNextData(List<BusinessDataInfo<?>> records)
    {
      if (LOGGER.isDebugEnabled())
      {
        StringBuilder builder = new StringBuilder();
        builder.append("Read ");
        builder.append(records.size());
        builder.append(" documents from ");
        BusinessDataInfo<?> first = records.get(0);
        BusinessDataInfo<?> last = records.get(records.size() - 1);
        builder.append(first.getId());
        builder.append(" (");
        builder.append(first.getModifiedAt());
        builder.append(") to ");
        builder.append(last.getId());
        builder.append(" (");
        builder.append(last.getModifiedAt());
        builder.append(")");
        LOGGER.debug(builder.toString());
      }
    }
    
  }
  
  /**
   * Reads one type's records in windows of modification time, from newest to oldest. Each query is
   * limited to the current window size plus one.
   */
  public static class Reader
  {

    private BusinessDataPersistence persistence;
    private Date nextMaxModifiedDate;
    private Date nextMinModifiedDate;
    private Date minModifiedDate;
    private static int windowSize = DEFAULT_WINDOW_SIZE;
    private boolean finishedReading = false;
    private long timeRange;
    private String typeName;
    
    private Reader(BusinessDataPersistence persistence, String typeName)
    {
      this.persistence = persistence;
      this.typeName = typeName;
      long count = persistence.countAll();
      // When the count is zero, the reader is finished at once, so the reader thread only posts
      // the marker.
      if (count == 0)
      {
        finishedReading = true;
        return;
      }
      minModifiedDate = persistence.getMinimumModifiedAt(typeName);
      nextMaxModifiedDate = persistence.getMaximumModifiedAt(typeName);
  
      // time range which 'approximately' contains (windowSize) records
      long delta = nextMaxModifiedDate.getTime() - minModifiedDate.getTime();
      // Scales the full time span by the share of records wanted per window. For example,
      // 10,000,000 ms across 100,000 records with windowSize 1000 gives 100,000 ms; this is above
      // the 1000 ms floor, and doubling makes it 200,000 ms.
      timeRange = delta * windowSize / count;
      // The one-second floor stops a zero span from producing a zero-width window, which would
      // never move on retry.
      timeRange = Math.max(timeRange, 1000);
      timeRange *= 2; // first read too less records
  
      nextMinModifiedDate = new Date(nextMaxModifiedDate.getTime() - timeRange);
    }

    private boolean isFinished()
    {
      return finishedReading;
    }
    
    /**
     * @return at least one record, else {@link #isFinished} returns <code>true</code>
     */
    private List<BusinessDataInfo<?>> readNext()
    {
      // A local copy, so a doubled query size applies only to this call.
      int currentWindowSize = windowSize;
      Date earliestModifiedDate;
      List<BusinessDataInfo<?>> nextData;
      boolean retry = false;
      do
      {
        // Requests one record more than the window size. A result shorter than this limit shows
        // that the time window held no further records.
        List<BusinessDataInfo<?>> allNext = persistence.readModifiedBetween(typeName, nextMinModifiedDate, nextMaxModifiedDate, currentWindowSize + 1);
        
        // The flag is set before getEarliestModifiedDate, which returns null once reading is
        // finished. The filter below then keeps every record of the last window.
        finishedReading = isFinished(allNext, currentWindowSize + 1);
        earliestModifiedDate = getEarliestModifiedDate(allNext);
        // Keeps only records modified strictly after the result's last date. Records at that date
        // are read again, because the next window's upper bound becomes that date. For example, a
        // result of 1001 records whose last three share time T keeps 998.
        nextData = filterAllModifiedAfter(allNext, earliestModifiedDate);
        retry = nextData.isEmpty();
        if (retry)
        {
          // Nothing usable was found. After a short result, the lower bound moves one timeRange
          // further back. After a full result with nothing later than its last date, the query
          // size doubles instead, until other dates appear.
          if (wasRangeToSmall(allNext, currentWindowSize + 1))
          {
            nextMinModifiedDate = new Date(nextMinModifiedDate.getTime() - timeRange);
          }
          else
          {
            currentWindowSize *= 2;
          }
        }
      }
      while(retry);
      
      if (finishedReading)
      {
        return nextData;
      }
      
      nextMaxModifiedDate = earliestModifiedDate;
      nextMinModifiedDate = new Date(nextMaxModifiedDate.getTime() - timeRange);
      
      return nextData;
    }

    private boolean isFinished(List<BusinessDataInfo<?>> infos, int currentWindowSize)
    {
      // Reading is finished only when the result was short and the window's lower bound already
      // lies before the type's oldest modification date.
      if (infos.size() < currentWindowSize && nextMinModifiedDate.getTime() < minModifiedDate.getTime())
      {
        return true;
      }
      return false;
    }

    private static List<BusinessDataInfo<?>> filterAllModifiedAfter(List<BusinessDataInfo<?>> allNext, Date lastModifiedDate)
    {
      return allNext.stream().filter(data -> modifiedAfter(data, lastModifiedDate)).collect(Collectors.toList());
    }

    /**
     * matches data which are modified after this time
     * NOTE: milliseconds precision (because it's defined when we query)
     * 
     * @param data
     * @param lastModifiedDate
     */
    public static boolean modifiedAfter(BusinessDataInfo<?> data, Date lastModifiedDate)
    {
      Date modifiedDate = data.getModifiedAt();
      if (lastModifiedDate == null || modifiedDate.getTime() > lastModifiedDate.getTime())
      {
        return true;
      }
      return false;
    }

    private Date getEarliestModifiedDate(List<BusinessDataInfo<?>> infos)
    {
      if (finishedReading || infos.isEmpty())
      {
        return null;
      }
      // Takes the last record's date as the earliest, so this relies on the persistence returning
      // records ordered from newest to oldest.
      return infos.get(infos.size() - 1).getModifiedAt();
    }

    private static boolean wasRangeToSmall(List<?> allNext, int currentWindowSize)
    {
      if (allNext.size() < currentWindowSize)
      {
        return true;
      }
      return false;
    }
    
  }  

  private void logBatchUpdate(List<BusinessDataInfo<?>> records)
  {
    if (LOGGER.isDebugEnabled())
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Batch update index with ");
      builder.append(records.size());
      builder.append(" documents from ");
      BusinessDataInfo<?> first = records.get(0);
      BusinessDataInfo<?> last = records.get(records.size() - 1);
      builder.append(first.getId());
      builder.append(" (");
      builder.append(first.getModifiedAt());
      builder.append(") to ");
      builder.append(last.getId());
      builder.append(" (");
      builder.append(last.getModifiedAt());
      builder.append(")");
      LOGGER.debug(builder.toString());
    }
  }
  
}
