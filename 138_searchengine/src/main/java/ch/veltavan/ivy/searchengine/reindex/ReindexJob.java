package ch.veltavan.ivy.searchengine.reindex;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;
import ch.veltavan.log.Logger;

/**
 * Recreates an index with data of database done by {@link Reindexer}
 */
@SuppressWarnings("restriction")
class ReindexJob {
  private static final Logger LOGGER = Logger.getLogger(ReindexJob.class);
  private final IndexDataProvider dataProvider;
  private final SearchEngineClientIndex realIndex;
  private final SearchEngineClientIndex aliasIndex;
  private final ReindexExecutor reindexer;
  private final IndexTemplate template;

  /**
   * index is the alias that is searched, target the new index that receives the documents.
   */
  public ReindexJob(IndexDataProvider dataProvider, SearchEngineClientIndex index, SearchEngineClientIndex target, ReindexExecutor reindexer, IndexTemplate template) {
    this.dataProvider = dataProvider;
    this.aliasIndex = index;
    this.realIndex = target;
    this.reindexer = reindexer;
    this.template = template;
  }

  @SuppressWarnings({ "unused" })
  void start() {
    // Schedules execute once on the job system and returns at once; completion is reported through
    // finished.
    IJob.create("Search Engine Reindex Job")
      .description("Reindex Search Engine Index " + aliasIndex.indexName().name())
      .run(this::execute)
      .schedule()
      .once();
  }

  /**
   * Errors are logged and not rethrown, and an interrupt restores the thread's flag. The finally
   * block always notifies the executor, which moves the queue on if this is its queued job.
   */
  void execute() {
    var name = aliasIndex.indexName().name();
    try {
      LOGGER.info("Start reindexing of index "+name);
      long docsIndexed = new Reindexer(dataProvider, aliasIndex, realIndex, template).recreateIndex();
      LOGGER.info("Finished reindexing of "+docsIndexed+" documents in " + name);
    }
    catch (RuntimeException ex) {
      LOGGER.error("Failed reindexing of index "+name, ex);
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
    finally {
      reindexer.finished(this, aliasIndex.indexName());
    }
  }
}
