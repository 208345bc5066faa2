package ch.veltavan.ivy.searchengine.reindex;

import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.index.IndexProvider;
import ch.veltavan.ivy.searchengine.index.IndexProviderRegistry;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

/**
 * Starts a {@link ReindexJob} for an {@link Index}.
 * Keeps track of the indices to reindex and runs their jobs one after another,
 * so that the same index is not reindexed twice at the same time.
 */
@Singleton
@SuppressWarnings("restriction")
public class ReindexExecutor {
  private static final Logger LOGGER = Logger.getLogger(ReindexExecutor.class);
  private final SearchEngineClient esClient;
  /**
   * The head of this queue is the index whose job is current, and the others wait behind it. Every
   * queued name has an entry in dataProviders until finished removes both.
   */
  private final Queue<IndexName> running = new LinkedList<>();
  private final Map<IndexName, IndexDataProvider> dataProviders = new HashMap<>();
  private ReindexJob currentJob;

  @Inject
  public ReindexExecutor(SearchEngineClient client) {
    esClient = client;
  }

  /**
   * A name that is already queued is ignored with a warning. A new job starts only when no job is
   * current, so jobs run one after another.
   */
  public synchronized void start(IndexName name, IndexDataProvider provider) {
    if (isRunning(name)) {
      LOGGER.warn("Reindexing of index "+name.name()+" already running");
      return;
    }
    running.add(name);
    dataProviders.put(name, provider);
    if (!isRunning()) {
      startNext();
    }
  }

  /**
   * Runs the job on the calling thread without adding the name to the queue, so isRunning(name)
   * does not report it.
   */
  public void startSync(IndexName name, IndexDataProvider provider) {
    ReindexJob job = createJob(name, provider);
    job.execute();
  }

  public synchronized boolean isRunning() {
    if (currentJob == null) {
      return false;
    }
    return true;
  }

  public synchronized boolean isRunning(IndexName indexName) {
    return running.contains(indexName);
  }

  /**
   * Called from the job's finally block, so a failed job also removes its entry and lets the next
   * queued index start.
   */
  synchronized void finished(ReindexJob job, IndexName index) {
    // A job run by startSync is not the queued one and leaves the queue alone.
    if (job != currentJob) {
      return;
    }
    running.remove(index);
    dataProviders.remove(index);
    startNext();
  }

  /**
   * Starts the job for the next queued index or clears the current job if no index is left.
   */
  private void startNext() {
    // peek rather than poll keeps the head queued while its job runs, so isRunning(name) stays
    // true until finished.
    IndexName job = running.peek();
    if (job != null) {
      IndexDataProvider dataProvider = dataProviders.get(job);
      currentJob = createJob(job, dataProvider);
      currentJob.start();
    }
    else {
      currentJob = null;
    }
  }

  private ReindexJob createJob(IndexName name, IndexDataProvider dataProvider) {
    SearchEngineClientIndex index = esClient.index(name);
    // The job writes into a new index named after the alias plus the current milliseconds, e.g.
    // "a" and 12345 give "a-12345"; the alias keeps the plain name.
    IndexName realIndexName = new IndexName(name.name()+"-"+System.currentTimeMillis());
    SearchEngineClientIndex realIndex = esClient.index(realIndexName);
    return new ReindexJob(dataProvider, index, realIndex, this, template(name));
  }

  /**
   * Takes the template of any provider that lists this index and has one; null when none does, and
   * the reindex then skips the template step.
   */
  private IndexTemplate template(IndexName name) {
    return IndexProviderRegistry.all().stream()
      .filter(provider -> provider.all().stream().anyMatch(index -> index.indexName().equals(name)))
      .map(IndexProvider::template)
      .filter(Objects::nonNull)
      .findAny()
      .orElse(null);
  }
}
