package ch.veltavan.ivy.workflow.internal.processdatacache;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.data.TaskDataData;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Cache for TaskData of a specific Task.
 * The Task object can either be persistent or not.
 */
class TaskProcessDataCache
{
  /**
   * Only debug traces are written through this logger. Each trace guards its argument array behind
   * isDebugEnabled.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(TaskProcessDataCache.class);

  private ProcessModelVersionProcessDataCache pmvCache;
  private Task task;
  private ProcessData currentProcessData;

  /**
   * Key is the process element id (PID) String
   */
  private Map<String, ProcessData> caches = new HashMap<String, ProcessData>();

  /**
   * When false (the default), persistent tasks read their data from the "TaskData" long binary
   * field. When true, they read it from the start switch event.
   */
  private boolean readProcessDataFromStartSwitchEvent = false;

  /**
   * Flag to load process data only on demand - if requested.
   */
  private boolean wasCurrentProcessDataRead = false;

  TaskProcessDataCache(Task _task, ProcessModelVersionProcessDataCache _pmvCache)
  {
    task = _task;
    pmvCache = _pmvCache;
  }

  ProcessData getCurrentProcessData()
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("TaskProcessDataCache::getCurrentProcessData [taskId={0} task state={1}]",
              new Object[] { task.getId(), task.getState() });
    }

    // Stale data is dropped before the lazy-read check. That way the read below reloads it instead
    // of returning the object built with the old classloader.
    removeDeprecatedClassLoaderDataOnDesigner();

    // The store is read only on the first call, or after a reset or a failed read. Otherwise the
    // cached object is returned, even if the store changed meanwhile.
    if (!wasCurrentProcessDataRead)
    {
      readCurrentProcessData();
    }

    return currentProcessData;
  }

  ProcessData getProcessElementProcessData(String processElementId)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("TaskProcessDataCache::getProcessElementProcessData [taskId={0} task state={1}]",
              new Object[] { task.getId(), task.getState() });
    }

    // Extensive assertion
    if (task.getState() != TaskState.RESUMED && task.getState() != TaskState.CREATED)
    { throw new PersistencyException("Task must be in state resumed or created to have process element process data, but was "
            + task.getState()); }

    // Lazy creation
    ProcessData processData = caches.get(processElementId);
    if (processData == null)
    {
      // An element id that is a prefix of the start request path shares the very same object as
      // the current process data. Changes through either one are visible in both.
      if (task.getStart().getStartRequestPath().startsWith(processElementId))
      {
        // Special case: start eventPath and element pid matches.
        // Create cache from current task data.
        processData = getCurrentProcessData();
      }

      else
      {
        // Otherwise start with empty process data.
        processData = new ProcessData();
      }

      // Entries are never removed from this map. In the Designer, a stale entry makes later calls
      // throw instead of rebuilding it.
      caches.put(processElementId, processData);
    }

    // We have already a cache. Check for deprecated classloader data in Designer.
    // This exception happens when the process structure has changed and the project classes are rebuilt.
    else if (EngineMode.isEmbeddedInDesigner() && processData.hasDeprecatedClassLoaderData())
    { throw new IllegalStateException(
            "Current process data are no longer valid. Start your process or task again. This error happens when the project structure has changed and the project classes were rebuilt."); }

    return processData;
  }

  private void readCurrentProcessData()
  {
    // Both fields are assigned only at the end of the transaction body. If the read or
    // deserialization throws, the flag stays false and the next call tries again.
    pmvCache.getTaskDataPersistencyService().transaction().execute(transaction ->
{
  ProcessData processData = new ProcessData();
  // A task that is not persistent always starts with empty process data.
  if (task.isPersistent())
  {
    if (readProcessDataFromStartSwitchEvent)
    {
      // Fallback to start process data.
      TaskSwitchEvent startSwitchEvent = task.getStartSwitchEvent(transaction);
      // Without a start switch event, the data stays empty.
      if (startSwitchEvent != null)
      {
        processData = pmvCache.getStartProcessData(transaction, startSwitchEvent);
      }
    } else
    {
      InputStream is = pmvCache.getTaskDataPersistencyService().readLongBinaryField(transaction, task.getId(), "TaskData");
      // A task with no stored "TaskData" field gets empty process data.
      if (is != null)
      {
        try
        {
          processData.deserialize(is, pmvCache.getClassLoader());
        } finally
        {
          IOUtils.closeQuietly(is);
        }
      }
    }
  }

  currentProcessData = processData;
  wasCurrentProcessDataRead = true;
});
  }

  /**
   * Whether the current process data is read from the start switch event of the task
   * instead of the task data field.
   */
  void setReadProcessDataFromStartSwitchEvent(boolean readFromStartSwitchEvent)
  {
    readProcessDataFromStartSwitchEvent = readFromStartSwitchEvent;
  }

  void writeProcessData(IPersistentTransaction transaction)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("TaskProcessDataCache::writeProcessData [taskId={0} task state={1}]",
              new Object[] { task.getId(), task.getState() });
    }

    // This may trigger the lazy read first. Writing a cache that was never touched writes back the
    // data that was read.
    InputStream is = getCurrentProcessData().serialize();
    try
    {
      IPersistentObjectHandle<TaskDataData> handle = pmvCache
              .getTaskDataPersistencyService().read(transaction, task.getId());
      // The TaskData record must exist before its long binary field can be written.
      if (handle == null)
      {
        // Create the TaskData record if it does not exist yet.
        pmvCache.getTaskDataPersistencyService().create(transaction, new TaskDataData(task.getId()));
      }

      pmvCache.getTaskDataPersistencyService().writeLongBinaryField(transaction, task.getId(), "TaskData", is,
              is.available());
    } catch (IOException ex)
    {
      throw new PersistencyException(ex);
    } finally
    {
      IOUtils.closeQuietly(is);
    }
  }

  void setCurrentProcessData(ProcessData processData)
  {
    assert processData != null : "Parameter processData must not be null";

    if (LOGGER.isDebugEnabled())
    {
      String state;
      try
      {
        state = task.getState().toString();
      } // Could fail if task data is on memory and the task is no more in an activated state
      catch (PersistencyException ex)
      {
        state = "?";
      }

      LOGGER.debug("TaskProcessDataCache::setCurrentProcessData [taskId={0} task state={1}]",
              new Object[] { task.getId(), state });
    }

    currentProcessData = processData;
    // Marking the data as read stops a later lazy read from overwriting the object set here.
    wasCurrentProcessDataRead = true;
  }

  Task getTask()
  {
    return task;
  }

  /**
   * Remove process data cache which contains classloader data which is deprecated.
   * In case of embedded Designer the old classloader may not work correctly.
   */
  void removeDeprecatedClassLoaderDataOnDesigner()
  {
    // On a raw engine the classloader check is skipped entirely.
    if (EngineMode.isRawEngine())
    {
      return;
    }
    if (currentProcessData == null)
    {
      return;
    }

    if (currentProcessData.hasDeprecatedClassLoaderData())
    {
      // Old cache, remove it!
      currentProcessData = null;
      // Clearing the flag makes the next getCurrentProcessData read again with the current
      // classloader.
      wasCurrentProcessDataRead = false;
    }
  }
}
