package ch.veltavan.ivy.searchengine.reindex;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.searchengine.SearchEngineException;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Recreates an index with data of database or some other repository.
 * <ul>
 * <li>creates or updates the template of the index</li>
 * <li>reads from data provider first all data. A reader thread stores the read data in a queue so that reading and writing to search engine run in parallel</li>
 * <li>after reading all data, it reads only the data which were modified in the meantime and updates them in the index until all modified data are read</li>
 * <li>links the alias of the old index to the newly created one and deletes the old index if it exists</li>
 * </ul>
 */
public class Reindexer {
  private static final Logger LOGGER = Logger.getLogger(Reindexer.class);
  /**
   * Number of documents which are read from the database
   */
  public static final String DATABASE_WINDOW_SIZE = "SearchEngine.Index.Reindex.ReadWindowSize";
  /**
   * Number of documents which are written to Elastic Search in one operation
   */
  public static final String ELASTIC_SEARCH_WINDOW_SIZE = "SearchEngine.Index.Reindex.WriteWindowSize";
  /**
   * Number of elements which are hold in the reader/writer queue
   */
  public static final String QUEUE_SIZE = "SearchEngine.Index.Reindex.QueueSize";
  private final IndexDataProvider dataProvider;
  private final SearchEngineClientIndex indexAlias;
  private final SearchEngineClientIndex indexReal;
  private final IndexTemplate template;

  public Reindexer(IndexDataProvider dataProvider, SearchEngineClientIndex indexAlias, SearchEngineClientIndex indexReal, IndexTemplate template) {
    this.dataProvider = dataProvider;
    this.indexAlias = indexAlias;
    this.indexReal = indexReal;
    this.template = template;
  }

  /**
   * @return number of docs indexed.
   * @throws InterruptedException if the reindexing was interrupted.
   */
  public long recreateIndex() throws InterruptedException {
    // The template is applied before any document is written, so the new index is created with it.
    if (template != null) {
      SearchEngineClient.instance().admin().createOrUpdateTemplate(template);
    }
    long count = readDataAndUpdateIndex();
    // When nothing was read, the new index is not linked; the alias and its indices are removed
    // instead.
    if (count > 0) {
      indexReal.linkAliasAndDeleteOldIndices(indexAlias.indexName());
    }
    else {
      indexAlias.removeAliasAndDeleteIndicies();
    }
    return count;
  }

  private long readDataAndUpdateIndex() throws InterruptedException {
    Queue queue = new Queue();
    // The constructor starts the thread, so reading runs in parallel with the writes below.
    ReaderThread readerThread = new ReaderThread(dataProvider, queue);
    try {
      // Taken before the full read, so documents changed while it runs are picked up by the
      // catch-up passes.
      Date startTimestamp = new Date();
      long count = readDataAndUpdateIndex(queue);
      if (readerThread.failed) {
        throw new SearchEngineException("Reading data to recreate the index failed");
      }
      readDataAndUpdateIndexWhileModified(startTimestamp);
      return count;
    }
    catch (SearchEngineException ex) {
      // The exception propagates before the alias is linked, so the alias keeps pointing at the
      // old index.
      indexReal.deleteIndex();
      throw ex;
    }
    finally {
      // On the normal path the reader has already finished. Else it is interrupted, also out of a
      // blocking put.
      readerThread.stopSmoothly();
    }
  }

  private long readDataAndUpdateIndex(Queue queue) throws InterruptedException {
    long count = 0;
    while (queue.hasNext()) {
      // Thread.interrupted clears the flag, so it is reported once by throwing.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      List<IndexDocument> docs = queue.takeNext();
      count += docs.size();
      batchUpdateIndex(docs);
    }
    return count;
  }

  /**
   * Repeats until a pass finds no modified documents. Each pass uses the start time of the
   * previous pass as its cutoff, so no interval is skipped. These counts are not added to the
   * returned total.
   */
  private void readDataAndUpdateIndexWhileModified(Date modifiedAfter) {
    long count;
    do {
      Date startTimestamp = new Date();
      count = readModifiedDataAndUpdateIndex(modifiedAfter);
      modifiedAfter = startTimestamp;
    }
    while (count > 0);
  }

  private long readModifiedDataAndUpdateIndex(Date modifiedAfter) {
    int count = 0;
    Reader reader = new Reader(dataProvider, modifiedAfter);
    // Reads at least once, even when the reader was marked finished at construction.
    do {
      List<IndexDocument> docs = reader.readNext();
      updateIndex(docs);
      count += docs.size();
    }
    while (!reader.isFinished());
    return count;
  }

  private void batchUpdateIndex(List<IndexDocument> docs) {
    if (docs.isEmpty()) {
      return;
    }
    logBatchUpdate(docs);
    indexReal.addDocuments(docs);
  }

  private void updateIndex(List<IndexDocument> docs) {
    if (docs.isEmpty()) {
      return;
    }
    docs.forEach(doc -> {
      updateIndex(doc);
    });
  }

  /**
   * A concurrent modification means a newer version is already in the index, so it is ignored.
   * Other failures are only logged, and the pass continues with the next document.
   */
  private void updateIndex(IndexDocument doc) {
    try {
      logUpdate(doc);
      indexReal.updateDocument(doc);
    }
    catch (SearchEngineException ex) {
      if (ex.isConcurrentModificationException()) {
        // seems that latest version is already indexed
        LOGGER.debug("Seems that the latest version of document is already indexed", ex);
      }
      else {
        LOGGER.warn("Update failed", ex);
      }
    }
  }

  private static void logBatchUpdate(List<IndexDocument> docs) {
    if (LOGGER.isDebugEnabled()) {
      var first = docs.get(0);
      var last = docs.get(docs.size() - 1);
      var logMsg = new StringBuilder()
              .append("Batch update index with ").append(docs.size()).append(" documents from ")
              .append(first.id()).append(" to ").append(last.id());
      LOGGER.debug(logMsg.toString());
    }
  }

  private static void logUpdate(IndexDocument doc) {
    if (LOGGER.isDebugEnabled()) {
      var logMsg = new StringBuilder()
              .append("Update index with document ").append(doc.id())
              .append(" because it was modified while reindexing");
      LOGGER.debug(logMsg.toString());
    }
  }

  /**
   * The bounded queue blocks the reader in put when it is full, which keeps memory limited. EOF is
   * matched by identity and marks the end of reading.
   */
  private static final class Queue {
    private static final IndexDocument EOF = new IndexDocument(null, -1, null);
    private final ArrayBlockingQueue<IndexDocument> queue = new ArrayBlockingQueue<>(IConfiguration.instance().getOrDefault(QUEUE_SIZE, Integer.class));
    private boolean finishedRead;
    private final int windowSize = IConfiguration.instance().getOrDefault(ELASTIC_SEARCH_WINDOW_SIZE, Integer.class);

    /**
     * Stays true until EOF has been taken and the queue is empty. Only the writer thread sets
     * finishedRead.
     */
    private boolean hasNext() {
      if (queue.isEmpty() && finishedRead) {
        return false;
      }
      return true;
    }

    /**
     * Blocks until windowSize documents or EOF arrive, and may return an empty list when EOF comes
     * first. batchUpdateIndex skips empty lists.
     */
    private List<IndexDocument> takeNext() throws InterruptedException {
      var next = new ArrayList<IndexDocument>(windowSize);
      while (next.size() < windowSize) {
        IndexDocument doc = queue.take();
        if (doc == EOF) {
          // EOF marker found - write what we have already
          finishedRead = true;
          break;
        }
        next.add(doc);
      }
      return next;
    }

    private void putNext(List<IndexDocument> docs) throws InterruptedException {
      for (IndexDocument document : docs) {
        queue.put(document);
      }
    }

    /**
     * Called from the reader's finally block, so the writer also ends after a read error; the
     * index is then dropped.
     */
    private void finishedRead() {
      try {
        queue.put(EOF);
      }
      catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private final class ReaderThread extends Thread {
    private final Reader reader;
    private final Queue queue;
    private boolean stopped;
    private volatile boolean failed;

    public ReaderThread(IndexDataProvider dataProvider, Queue queue) {
      this.queue = queue;
      // A null cutoff reads all documents.
      reader = new Reader(dataProvider, null);
      this.start();
    }

    private synchronized void stopSmoothly() {
      this.stopped = true;
      interrupt();
    }

    private synchronized boolean isRunning() {
      if(!stopped && !reader.isFinished()) {
        return true;
      }
      return false;
    }

    @Override
    public void run() {
      try {
        while (isRunning()) {
          List<IndexDocument> nextData = reader.readNext();
          logReadNextData(nextData);
          queue.putNext(nextData);
        }
      }
      catch(InterruptedException ex) {
        // The reindexer interrupts the reader when it ends; this is no read failure.
        Thread.currentThread().interrupt();
      }
      catch(Exception ex) {
        failed = true;
        LOGGER.error("Error during reading of data to recreate the index "+indexAlias.indexName().name(), ex);
      }
      finally {
        queue.finishedRead();
      }
    }

    private static void logReadNextData(List<IndexDocument> docs) {
      if (LOGGER.isDebugEnabled() && !docs.isEmpty()) {
        var first = docs.get(0);
        var last = docs.get(docs.size() - 1);
        StringBuilder logMsg = new StringBuilder()
                .append("Read ").append(docs.size()).append(" documents from ")
                .append(first.id()).append(" to ").append(last.id());
        LOGGER.debug(logMsg.toString());
      }
    }
  }

  /**
   * Pages by offset. A batch shorter than the window ends reading. With a window of 100, batches
   * of 100, 100 and 37 are read at offsets 0, 100 and 200. When the total is an exact multiple,
   * one extra read returns an empty list.
   */
  private static final class Reader {
    private final IndexDataProvider dataProvider;
    private final int windowSize = IConfiguration.instance().getOrDefault(DATABASE_WINDOW_SIZE, Integer.class);
    private boolean finishedReading;
    private final Date modifiedAfter;
    private int offset = 0;

    private Reader(IndexDataProvider dataProvider, Date modifiedAfter) {
      this.dataProvider = dataProvider;
      this.modifiedAfter = toDate(modifiedAfter);
      // count() is called without the cutoff, so a provider with no data finishes before any read.
      if (dataProvider.count() == 0) {
        finishedReading = true;
      }
    }

    private static Date toDate(Date modifiedAfter) {
      if (modifiedAfter != null) {
        // Rounds the cutoff down to a whole second, e.g. 12345 ms becomes 12000 ms. The pass may
        // repeat up to 999 ms of documents but never drops any.
        return new Date(modifiedAfter.getTime() / 1000 * 1000);
      }
      return null;
    }

    private boolean isFinished() {
      return finishedReading;
    }

    private List<IndexDocument> readNext() {
      List<IndexDocument> nextBatch = dataProvider.read(modifiedAfter, offset, windowSize);
      if (nextBatch.size() < windowSize) {
        finishedReading = true;
      }
      else {
        offset += windowSize;
      }
      return nextBatch;
    }
  }
}
