package ch.veltavan.ivy.workflow.internal.processdatacache;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Process data cache for the workflow engine. This is a whole caching system.
 */
public class ProcessDataCache
{
  /**
   * One cache per process model version, created on demand by getCache. The map is guarded by
   * synchronizing on itself.
   */
  private Map<IProcessModelVersion, ProcessModelVersionProcessDataCache> caches =
          new HashMap<IProcessModelVersion, ProcessModelVersionProcessDataCache>();
  private WorkflowManager workflowManager;

  /**
   * Creates an instance of this class
   *
   * @param _workflowManager The Workflow Manager
   */
  public ProcessDataCache(WorkflowManager _workflowManager)
  {
    assert _workflowManager != null : "Parameter _workflowManager must not be null";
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
    // The read paths resolve the version with task.getProcessModelVersion(), while the write and
    // remove paths use the overload that takes the transaction.
    return getCache(task.getProcessModelVersion()).getCurrentProcessData(transaction, task);
  }

  /**
   * Reads the start process data of the task switch event.
   *
   * @param transaction the transaction
   * @param taskSwitchEvent the current task switch event
   * @return IProcessData the requested process data
   */
  public IProcessData getStartProcessData(IPersistentTransaction transaction,
          TaskSwitchEvent taskSwitchEvent)
  {
    return getCache(taskSwitchEvent.getTaskElement().getProcessModelVersion()).getStartProcessData(transaction,
            taskSwitchEvent);
  }

  /**
   * Reads the process data of a process element of the task
   *
   * @param transaction the transaction
   * @param task the task
   * @param processElementId the process element id
   * @return IProcessData the requested process data
   */
  public IProcessData getProcessElementProcessData(IPersistentTransaction transaction, Task task,
          String processElementId)
  {
    return getCache(task.getProcessModelVersion()).getProcessElementProcessData(transaction, task,
            processElementId);
  }

  /**
   * Returns the cache for the specified pmv. If the cache does not exist, it will be created.
   *
   * @param processModelVersion the process model version
   * @return ProcessModelVersionProcessDataCache the cache
   */
  private ProcessModelVersionProcessDataCache getCache(IWorkflowProcessModelVersion processModelVersion)
  {
    ProcessModelVersionProcessDataCache cache;
    // Lookup and creation share one lock, so concurrent callers for the same version always get
    // the same cache instance.
    synchronized (this.caches)
    {
      cache = this.caches.get(processModelVersion);
      if (cache == null)
      {
        cache = new ProcessModelVersionProcessDataCache(processModelVersion, this.workflowManager);
        this.caches.put(processModelVersion, cache);
      }
    }
    return cache;
  }

  /**
   * Writes the current process data to the task data.
   *
   * @param transaction the transaction
   * @param task the task
   * @param removeFromCache whether the process data should also be removed from the cache
   */
  public void writeCurrentProcessData(IPersistentTransaction transaction, Task task,
          boolean removeFromCache)
  {
    getCache(task.getProcessModelVersion(transaction)).writeCurrentProcessData(transaction, task,
            removeFromCache);
  }

  /**
   * Removes the specified task process data from the cache.
   *
   * @param transaction the transaction
   * @param task The task.
   */
  public void removeProcessDataFromCache(IPersistentTransaction transaction, Task task)
  {
    getCache(task.getProcessModelVersion(transaction)).removeProcessDataFromCache(transaction, task);
  }

  /**
   * Writes the start process data of the task switch event to the task data.
   *
   * @param transaction the transaction
   * @param taskSwitchEvent the task switch event
   * @param startProcessData the process data
   */
  public void writeStartProcessData(IPersistentTransaction transaction,
          TaskSwitchEvent taskSwitchEvent, IProcessData startProcessData)
  {
    // startProcessData must be a ProcessData, for example from createProcessData, because the
    // per-version cache casts it.
    getCache(taskSwitchEvent.getTaskElement().getProcessModelVersion()).writeStartProcessData(transaction,
            taskSwitchEvent, startProcessData);
  }

  /**
   * Creates an new instance of the ProcessData.
   *
   * @return ProcessData the created process data
   */
  public ProcessData createProcessData()
  {
    // The instance belongs to no cache until it is written or cached through one of the methods
    // here.
    return new ProcessData();
  }

  /**
   * Marks the task to read its process data from the start switch event.
   *
   * @param transaction the transaction
   * @param task the task that should handled
   */
  public void setReadProcessDataFromStartSwitchEvent(IPersistentTransaction transaction, Task task)
  {
    getCache(task.getProcessModelVersion()).setReadProcessDataFromStartSwitchEvent(transaction, task);
  }

  /**
   * Stores the process data of the joining task into the cache.
   *
   * @param joiningTask the joining task
   * @param processData the process data to cache
   */
  public void cacheProcessDataOfJoiningTask(Task joiningTask, IProcessData processData)
  {
    // processData must be a ProcessData; the per-version cache casts it.
    getCache(joiningTask.getProcessModelVersion()).cacheProcessDataOfJoiningTask(joiningTask, processData);
  }

  /**
   * Removes all unused process data from the cache.
   */
  public void removeUnusedProcessDataFromCache()
  {
    ProcessModelVersionProcessDataCache[] myCaches;
    synchronized (this.caches)
    {
      // Takes a snapshot under the lock and cleans each cache outside it, so the cleanup, which
      // reads task state, does not block getCache.
      myCaches = this.caches.values().toArray(new ProcessModelVersionProcessDataCache[this.caches.size()]);
    }
    for (ProcessModelVersionProcessDataCache cache : myCaches)
    {
      cache.removeUnusedProcessDataFromCache();
    }
  }

  /**
   * Clean up the cache.
   */
  public void cleanup()
  {
    synchronized (this.caches)
    {
      // Later calls recreate empty caches on demand.
      this.caches.clear();
    }
  }
}
