/*
 * Serializes reindex requests so that at most one queued reindex job runs through the job manager
 * at a time. start appends an index name to a FIFO unless it is already waiting or running, and
 * dispatches the head when nothing runs. The head stays in the queue while its job runs, so
 * isRunning(indexName) covers running and waiting names alike. When the dispatched job ends,
 * finished removes its name and dispatches the next; startSync bypasses the queue and runs a job
 * on the caller's thread.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.IndexName;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestProvider;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.log.Logger;

import java.util.LinkedList;
import java.util.Queue;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class BusinessDataSearchReindexer
{
  private static final Logger LOGGER = Logger.getClassLogger(BusinessDataSearchReindexer.class);
  
  private final Provider<BusinessDataPersistence> persistenceProvider;
  private final IJobManager jobManager;
  private final JestProvider jestProvider;
  private final Queue<IndexName> running;
  /**
   * The job dispatched from the queue head, or null when the queue is idle; startSync jobs never
   * set it.
   */
  private IndexRecreatorJob currentJob;

  @Inject
  public BusinessDataSearchReindexer(Provider<BusinessDataPersistence> persistenceProvider, IJobManager jobManager, JestProvider jestProvider)
  {
    this.running = new LinkedList<>();
    this.persistenceProvider = persistenceProvider;
    this.jobManager = jobManager;
    this.jestProvider = jestProvider;
  }

  public synchronized void start(IndexName indexName)
  {
    // A JVM system property set to true turns every queued request into a no-op; startSync does
    // not check it.
    if(Boolean.getBoolean("ch.veltavan.ivy.business.data.store.SuppressIndexRecreaction"))
    {
      return;
    }
    if(running.contains(indexName))
    {
      LOGGER.warn("Reindexing of business data objects of type "+indexName.getType()+" already running");
    }
    else
    {
      running.add(indexName);
      if(!isRunning())
      {
        startNext();
      }
    }
  }
  
  public void startSync(IndexName indexName)
  {
    // Runs in the caller's thread without queuing. Its finally leaves the queue untouched,
    // since this job is not the one started by startNext.
    new IndexRecreatorJob(indexName).execute();
  }

  public synchronized boolean isRunning()
  {
    if(currentJob != null)
    {
      return true;
    }
    return false;
  }

  public synchronized boolean isRunning(IndexName indexName)
  {
    return running.contains(indexName);
  }
  
  private synchronized void finished(IndexRecreatorJob job)
  {
    // Ignores any other job, such as one run by startSync.
    if(job != currentJob)
    {
      return;
    }
    running.remove(job.indexName);
    startNext();
  }
  
  /**
   * Must run under the instance lock; both callers are synchronized. An empty queue clears
   * currentJob, so isRunning turns false.
   */
  private void startNext()
  {
    IndexName indexName = running.peek();
    if(indexName != null)
    {
      currentJob = new IndexRecreatorJob(indexName);
      jobManager.executeOnce(currentJob);
    }
    else
    {
      currentJob = null;
    }
  }

  public class IndexRecreatorJob implements IJob
  {
    private final IndexName indexName;
    
    public IndexRecreatorJob(IndexName indexName)
    {
      this.indexName = indexName;
    }
    
    @Override
    public String getName()
    {
      return "BusinessDataSearchReindexerJob";
    }

    @Override
    public String getDescription()
    {
      return "Reindex business data objects of type " + indexName.getType();
    }
    
    @Override
    public void execute()
    {
      String type = indexName.getType();
      try
      {
        LOGGER.info("Start reindexing of business data objects of type "+type);
        long documentsIndexed = reindex();
        LOGGER.info("Finished reindexing of " + documentsIndexed + " business data objects of type "+type);
      }
      catch(RuntimeException ex)
      {
        // Failures are logged and not rethrown, so the job manager sees no exception and the queue
        // still advances.
        LOGGER.error("Failed reindexing of business data objects of type "+type, ex);
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
      }
      finally
      {
        // Advances the queue if this is the queued job, whether it succeeded, failed or was interrupted.
        finished(this);
      }
    }

    private long reindex() throws InterruptedException
    {
      // A new BusinessDataSearchReindexJob per run, so each run creates its own fresh index.
      return new BusinessDataSearchReindexJob( indexName.securityContext(), persistenceProvider.get(), jestProvider, indexName).recreateIndex();
    }
  }
}
