/*
 * Rebuilds the search index for a chosen set of business data types as a background job. A caller
 * passes the type names to start, which, under this object's lock, refuses a second run while one
 * is active, stores the types and hands this object to the job manager, which later calls execute.
 * execute rebuilds each type in turn and logs the total number of records indexed.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.log.Logger;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Provider;

public class BusinessDataSearchIndecesRecreator implements IJob
{
  private static final Logger LOGGER = Logger.getClassLogger(BusinessDataSearchIndecesRecreator.class);
  
  public static final int DEFAULT_WINDOW_SIZE = 1000;
  private final Provider<BusinessDataPersistence> persistenceProvider;
  private final IJobManager jobManager;
  /**
   * Guarded by this object's lock. It is set in start before the job is queued, so a second start
   * is rejected even before execute has begun.
   */
  private boolean running;
  private Collection<String> typeNames;

  @Inject
  public BusinessDataSearchIndecesRecreator(Provider<BusinessDataPersistence> persistenceProvider, IJobManager jobManager)
  {
    this.persistenceProvider = persistenceProvider;
    this.jobManager = jobManager;
  }

  @Override
  public String getName()
  {
    return "BusinessDataSearchIndexRecreator";
  }

  @Override
  public String getDescription()
  {
    return "Recreate the index used to search business data";
  }
  
  @Override
  public void execute()
  {
    try
    {
      LOGGER.info("Start recreation of business data search index");
      long documentsIndexed = recreateIndeces();
      if (documentsIndexed >= 0)
      {
        LOGGER.info(new StringBuilder().append("Finished recreation of business data search index. ")
            .append(documentsIndexed).append(" business data indexed.").toString());
      }
      else
      {
        LOGGER.warn("Recreation of business data search index aborted.");
      }
    }
    catch (RuntimeException ex)
    {
      LOGGER.error("Recreation of business data search index failed", ex);
      throw ex;
    }
    catch (InterruptedException ex)
    {
      // task was canceled
    }
    finally
    {
      // Runs on success, on failure and on cancellation. Without it, isRunning would stay true and
      // every later start would throw.
      finished();
    }    
  }

  private long recreateIndeces() throws InterruptedException
  {
    long count = 0;
    for (String typeName : typeNames)
    {
      // Each type gets a fresh recreator, which drops that type's index and then reindexes its
      // records. The per-type counts are summed.
      count += new BusinessDataSearchIndexRecreator(persistenceProvider.get(), typeName).recreateIndex();
    }
    return count;
  }

  public synchronized void start(Collection<String> typeNamesToReindex)
  {
    if (isRunning())
    {
      throw new IllegalStateException("The index is already being recreated.");
    }

    running = true;
    this.typeNames = typeNamesToReindex;
    jobManager.executeOnce(this);
  }

  public synchronized boolean isRunning()
  {
    return running;
  }

  private synchronized void finished()
  {
    running = false;
  }

}
