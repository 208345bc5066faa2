package ch.veltavan.ivy.workflow.internal.processdatacache;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.StartTaskDataData;
import ch.veltavan.ivy.workflow.internal.data.TaskDataData;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

/**
 * Caches TaskProcessDataCache instances of one process model version, keyed by task id. The map is
 * guarded by synchronizing on itself.
 */
class ProcessModelVersionProcessDataCache
{
  static final Logger LOGGER = Logger.getPackageLogger(ProcessModelVersionProcessDataCache.class);

  private Map<Long, TaskProcessDataCache> caches = new HashMap<>();
  private IProcessModelVersion processModelVersion;
  private WorkflowManager workflowManager;

  ProcessModelVersionProcessDataCache(IProcessModelVersion _processModelVersion, WorkflowManager _workflowManager)
  {
    assert _processModelVersion != null : "Parameter _processModelVersion must not be null";
    assert _workflowManager != null : "Parameter _workflowManager must not be null";

    this.processModelVersion = _processModelVersion;
    this.workflowManager = _workflowManager;
  }

  /**
   * Reads the current process data.
   *
   * @param transaction the transaction
   * @param task the task
   * @return IProcessData the requested process data
   */
  public IProcessData getCurrentProcessData(IPersistentTransaction transaction, Task task)
  {
    assert task.getProcessModelVersion().getId() == this.processModelVersion.getId() : "Task must belong to pmv";
    return getCache(task).getCurrentProcessData();
  }

  /**
   * Looks up under the lock, builds outside it, then checks again before inserting, so racing
   * threads end up sharing one instance. For tasks whose shouldCacheProcessData is false, every
   * call returns a new instance that is not kept.
   */
  private TaskProcessDataCache getCache(Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      String state;
      try
      {
        // Reading the state may fail; debug logging must not abort the lookup.
        state = task.getState().toString();
      }
      catch (PersistencyException ex)
      {
        // state could not be read, log a placeholder
        state = "?";
      }
      LOGGER.debug("ProcessModelVersionProcessDataCache::getCache [task={0} task state={1}]",
              task.getId(), state);
    }
    TaskProcessDataCache cache;
    synchronized (this.caches)
    {
      cache = this.caches.get(task.getId());
    }
    if (cache != null)
    {
      return cache;
    }
    cache = new TaskProcessDataCache(task, this);
    if (!task.shouldCacheProcessData())
    {
      return cache;
    }
    synchronized (this.caches)
    {
      TaskProcessDataCache otherThreadCreatedCache = this.caches.get(task.getId());
      if (otherThreadCreatedCache != null)
      {
        return otherThreadCreatedCache;
      }
      this.caches.put(task.getId(), cache);
    }
    return cache;
  }

  /**
   * Reads the start process data of the task switch event.
   *
   * @param transaction the transaction
   * @param taskSwitchEvent the current task switch event
   * @return IProcessData the requested process data
   */
  ProcessData getStartProcessData(IPersistentTransaction transaction,
          TaskSwitchEvent taskSwitchEvent)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("ProcessModelVersionProcessDataCache::getStartProcessData [task switch event={0}]",
              taskSwitchEvent.getId());
    }
    ProcessData processData = new ProcessData();
    // A null event yields an empty ProcessData.
    if (taskSwitchEvent != null)
    {
      assert taskSwitchEvent.getTaskElement().getProcessModelVersion().getId() == this.processModelVersion.getId() : "Task must belong to pmv";

      InputStream is = this.workflowManager.getStartTaskDataPersistencyService()
              .readLongBinaryField(transaction, taskSwitchEvent.getId(), "StartTaskData");
      // No stored field yields an empty ProcessData. The stream is closed even when deserialize
      // throws.
      if (is != null)
      {
        try
        {
          // Deserializes with this version's class loader, so stored types resolve against this
          // version's classes.
          processData.deserialize(is, getClassLoader());
        }
        finally
        {
          IOUtils.closeQuietly(is);
        }
      }
    }
    return processData;
  }

  ClassLoader getClassLoader()
  {
    return this.workflowManager.getClassLoader(this.processModelVersion);
  }

  /**
   * Reads the process data of a process element of the task
   *
   * @param transaction the transaction
   * @param task the task
   * @param processElementId the process element id
   * @return IProcessData the requested process data
   */
  IProcessData getProcessElementProcessData(IPersistentTransaction transaction, Task task,
          String processElementId)
  {
    assert task.getProcessModelVersion().getId() == this.processModelVersion.getId() : "Task must belong to pmv";
    return getCache(task).getProcessElementProcessData(processElementId);
  }

  /**
   * Writes the current process data to the task data.
   *
   * @param transaction the transaction
   * @param task The task
   * @param removeFromCache flag to control is the process data should also removed from the cache
   */
  void writeCurrentProcessData(IPersistentTransaction transaction, Task task, boolean removeFromCache)
  {
    // Writes within the transaction. Any eviction happens only after commit, see
    // removeProcessDataFromCache.
    getCache(task).writeProcessData(transaction);
    if (removeFromCache)
    {
      removeProcessDataFromCache(transaction, task);
    }
  }

  /**
   * Removes the given task process data cache on transaction commit.
   *
   * @param transaction the transaction
   * @param task the task
   */
  void removeProcessDataFromCache(IPersistentTransaction transaction, Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("ProcessModelVersionProcessDataCache::removeProcessDataFromCache "
              + "[task={0} task state={1}]", task.getId(), task.getState());
    }
    // Eviction is deferred to postCommit, so after a rollback the cached entry stays.
    transaction.executeCommand(new RemoveFromCache(task.getId()));
  }

  /**
   * Used by the commit and rollback commands and by the cleanup. Removing an id that is not cached
   * does nothing.
   */
  private void removeFromCache(Long taskIdentifier)
  {
    synchronized (this.caches)
    {
      if (LOGGER.isDebugEnabled())
      {
        LOGGER.debug("ProcessModelVersionProcessDataCache::removeFromCache [task={0}]",
                taskIdentifier);
      }
      this.caches.remove(taskIdentifier);
    }
  }

  /**
   * Writes the start process data of the task switch event to the task data.
   *
   * @param transaction the transaction
   * @param taskSwitchEvent the task switch event
   * @param startProcessData the process data
   */
  void writeStartProcessData(IPersistentTransaction transaction, TaskSwitchEvent taskSwitchEvent,
          IProcessData startProcessData)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("ProcessModelVersionProcessDataCache::writeStartProcessData [task switch event={0}]",
              taskSwitchEvent.getId());
    }
    // serialize returns an in-memory stream, so available() gives the full byte length used as the
    // field size. The StartTaskData record is created before its binary field is written.
    try (InputStream is = ((ProcessData) startProcessData).serialize())
    {
      this.workflowManager.getStartTaskDataPersistencyService().create(transaction,
              new StartTaskDataData(taskSwitchEvent.getId()));
      this.workflowManager.getStartTaskDataPersistencyService().writeLongBinaryField(transaction,
              taskSwitchEvent.getId(), "StartTaskData", is, is.available());
    }
    catch (IOException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Marks the task to read its process data from the start switch event.
   *
   * @param transaction the transaction
   * @param task the task that should handled
   */
  void setReadProcessDataFromStartSwitchEvent(IPersistentTransaction transaction, Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("ProcessModelVersionProcessDataCache::setReadProcessDataFromStartSwitchEvent "
              + "[task={0} task state={1}]", task.getId(), task.getState());
    }
    // The flag is set at once. A rollback evicts the entry so the next access builds a fresh
    // cache. For tasks that are not cached, the flag lands on a throwaway instance.
    getCache(task).setReadProcessDataFromStartSwitchEvent(true);
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postRollback()
      {
        removeFromCache(task.getId());
      }
    });
  }

  /**
   * Stores the process data of the joining task into the cache.
   *
   * @param joiningTask the joining task
   * @param processData the process data to cache
   */
  void cacheProcessDataOfJoiningTask(Task joiningTask, IProcessData processData)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("ProcessModelVersionProcessDataCache::cacheProcessDataOfJoiningTask [task={0} task state={1}]",
              joiningTask.getId(), joiningTask.getState());
    }
    // processData must be a ProcessData; it is cast here.
    getCache(joiningTask).setCurrentProcessData((ProcessData) processData);
  }

  IClassPersistencyService<TaskDataData> getTaskDataPersistencyService()
  {
    return this.workflowManager.getTaskDataPersistencyService();
  }

  /**
   * Evicts the task's entry only once the transaction has committed.
   */
  private class RemoveFromCache extends PersistentTransactionCommand
  {
    private Long taskIdentifier;

    public RemoveFromCache(long identifier)
    {
      this.taskIdentifier = identifier;
    }

    @Override
    public void postCommit()
    {
      removeFromCache(this.taskIdentifier);
    }
  }

  public void removeUnusedProcessDataFromCache()
  {
    int removed = 0;
    TaskProcessDataCache[] myCaches;
    synchronized (this.caches)
    {
      myCaches = this.caches.values().toArray(new TaskProcessDataCache[this.caches.size()]);
    }
    for (TaskProcessDataCache cache : myCaches)
    {
      try
      {
        // Tasks that no longer need caching are evicted directly, without a transaction. A
        // PersistencyException only skips that task; the loop goes on.
        if (!cache.getTask().shouldCacheProcessData())
        {
          removeFromCache(cache.getTask().getId());
          removed++;
        }
        else
        {
          cache.removeDeprecatedClassLoaderDataOnDesigner();
        }
      }
      catch (PersistencyException ex)
      {
        LOGGER.warn("Could not remove unused process data cache for task ''{0}''", ex, cache.getTask().getId());
      }
    }
    int cacheSize = myCaches == null ? -1 : myCaches.length;
    Long pmvId = Optional.ofNullable(this.processModelVersion).map(IProcessModelVersion::getId).orElse(null);
    LOGGER.debug("Remove {0}/{1} unused process data from cache [pmv={2}]", removed, cacheSize, pmvId);
  }
}
