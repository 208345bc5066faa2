/*
 * Keeps search engine indexes in step with database changes. Create and write callbacks only
 * record the object id and modification date in an IndexingQueue thread, which deduplicates them
 * and hands ripe batches to the subclass's index method in background jobs. Delete callbacks
 * bypass the queue and schedule a job at once that calls the subclass's delete. start must run
 * before the first create or write callback, since only it creates the queue; stop interrupts that
 * thread.
 */
package ch.veltavan.ivy.workflow.index.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public abstract class AbstractPersistencyListener implements IClassPersistencyServiceListener
{
  protected final IWorkflowManager wfManager;
  protected final ISecurityContextRepository securityContexts;
  protected final WorkflowIndexer wfIndexer;
  private final String name;
  private IndexingQueue queue;

  protected AbstractPersistencyListener(String name, IWorkflowManager wfManager, ISecurityContextRepository securityContexts, WorkflowIndexer wfIndexer)
  {
    this.name = name;
    this.wfManager = wfManager;
    this.securityContexts = securityContexts;
    this.wfIndexer = wfIndexer;
  }

  protected abstract void index(Set<UpdateDocumentEvent> events);

  protected abstract void delete(ISecurityContext securityContext, String uuid);

  @Override
  public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    // The secondary keys are read by position: index 0 holds the security system id, 1 the
    // modification date, 2 the document uuid.
    update(((Long) key).longValue(), (Date) secondaryKeys.get(1));
  }

  @Override
  public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    update(((Long) key).longValue(), (Date) secondaryKeys.get(1));
  }

  @Override
  public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    new IndexUpdater(() ->
    {
      delete(secondaryKeys);
    }).start();
  }

  protected void update(long key, Date modificationDate)
  {
    queue.update(key, modificationDate);
  }

  private void delete(List<Object> secondaryKeys)
  {
    long securitySystemId = (long) secondaryKeys.get(0);
    ISecurityContext securityContext = securityContexts.getById(securitySystemId).orElseThrow();

    String uuid = (String) secondaryKeys.get(2);
    delete(securityContext, uuid);
  }

  public void start()
  {
    queue = new IndexingQueue();
    queue.start();
  }

  public void stop()
  {
    queue.interrupt();
  }

  private class IndexUpdater
  {
    private final Runnable runnable;

    private IndexUpdater(Runnable runnable)
    {
      this.runnable = runnable;
    }

    private void start()
    {
      // Each call schedules a separate job, named after this listener, that runs the runnable
      // once.
      IJob.create("Update workflow " + name + " index")
              .run(runnable)
              .schedule()
              .once();
    }
  }

  public record UpdateDocumentEvent(long id, long timestamp)
  {

  }

  /*
   * The persistence listener is invoked from multiple threads. Therefore all
   * created/written objects are buffered in a queue which is consumed by a
   * single thread that schedules the index updates.
   */
  private class IndexingQueue extends Thread
  {
    // == set : en/de-queue must be atomic!
    private final Set<UpdateDocumentEvent> ids = ConcurrentHashMap.newKeySet();

    private IndexingQueue()
    {
      super("Search Engine Indexing Queue for " + name);
    }

    private void update(long key, Date modifiedTimestamp)
    {
      // the following dequeue and enqueue actions must
      // be done atomic --> sync on queue: this is not
      // about thread-safety but about de&re-queueing
      synchronized (queue)
      {
        // A pending event for the same id is replaced, so updates for id 7 at times 100 and then
        // 105 leave only (7, 105) in the set.
        List<UpdateDocumentEvent> sameDocs = queue.ids.stream().filter(doc -> (doc.id == key)).toList();
        queue.ids.removeAll(sameDocs);
        queue.ids.add(new UpdateDocumentEvent(key, modifiedTimestamp.getTime()));
        // Wakes the consumer if it is waiting in run, which locks the same monitor because queue
        // is this thread object.
        queue.notify(); // wake up the index thread (if idle)
      }
    }

    @Override
    public void run()
    {
      while (!interrupted())
      {
        synchronized (this)
        {
          try
          {
            if (ids.isEmpty())
            {
              // wait releases the monitor so update can add events; after a wake-up the events are
              // collected right away.
              this.wait();
            }

            // Process only UpdateDocuments with a timestamp
            // older than the current time; the others are
            // picked up in a later round.
            long timestamp = System.currentTimeMillis();
            // Only events older than the current millisecond are taken: an event stamped 1000 is
            // taken once the clock reads 1001, not while it reads 1000.
            var events = Set.copyOf(ids).stream().filter(entry -> entry.timestamp < timestamp).collect(Collectors.toSet());
            if (!events.isEmpty())
            {
              ids.removeAll(events);
              new IndexUpdater(() ->
              {
                index(events);
              }).start();
            }
            else
            {
              // With events pending but none old enough, the thread sleeps one millisecond and
              // retries instead of waiting for a notify.
              this.wait(1);
            }
          }
          catch (InterruptedException ex)
          {
            // Restores the interrupt flag and leaves the loop, ending the thread.
            Thread.currentThread().interrupt();
            break;
          }
        }
      }
    }
  }

}
