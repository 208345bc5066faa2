/*
 * Holds one task's process data. The current data is loaded lazily, once, either from the task's
 * stored data or from its start switch event. Per-process-element data is kept by element id.
 * wasCurrentProcessDataRead guards the single load. Outside raw engine mode, current data built by
 * an outdated class loader is discarded and the flag is reset, so the next current call reloads
 * it. writeCurrent goes through current, so it loads the data first if needed.
 */
package ch.veltavan.ivy.workflow.internal.process.data.cache;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.process.data.ProcessData;
import ch.veltavan.ivy.workflow.internal.process.data.ProcessDataReader;
import ch.veltavan.ivy.workflow.internal.process.data.ProcessDataWriter;
import ch.veltavan.ivy.workflow.internal.process.data.StartProcessDataReader;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TaskProcessDataCache
{
  private final static Logger LOGGER = Logger.getPackageLogger(TaskProcessDataCache.class);

  private final Task task;
  private ProcessData currentProcessData;
  private final Map<String,ProcessData> processElements = new ConcurrentHashMap<>();
  /**
   * Chooses the source in readCurrent and only takes effect before the first read.
   */
  private boolean readProcessDataFromStartSwitchEvent = false;
  private boolean wasCurrentProcessDataRead = false;

  TaskProcessDataCache(Task task)
  {
    this.task = task;
  }

  ProcessData current(IPersistentTransaction tx)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("TaskProcessDataCache::current [task={0} state={1}]", task.getId(), task.getState());
    }
    // Runs before the read check, so stale data is discarded and reloaded within this same call.
    removeDeprecatedClassLoaderDataOnDesigner();
    if (!wasCurrentProcessDataRead) // read only once
    { 
      readCurrent(tx);
    }
    return currentProcessData;
  }
  
  ProcessData processElement(IPersistentTransaction tx, String processElementId)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("TaskProcessDataCache::processElement [task={0} state={1}]", task.getId(), task.getState());
    }

    // The state check comes before the map lookup, so even element data that is already cached is
    // refused in other states.
    if (task.getState() != TaskState.RESUMED && task.getState() != TaskState.CREATED)
    {
      throw new PersistencyException("Task must be in state resumed or created to have process element process data, but was "+task.getState());
    }

    // Built once per element id. Element data with a stale class loader stays in the map, and the
    // check below rejects it on each later call.
    var processData = processElements.computeIfAbsent(processElementId, id -> currentOrCreateProcessElement(tx, processElementId));
    if (EngineMode.isEmbeddedInDesigner() && processData.hasDeprecatedClassLoaderData())
    {
      throw new IllegalStateException(
              "Current process data are no longer valid. Start your process or task again." +
              " This error happens when the project structure has changed and the project classes were rebuilt.");
    }
    return processData;
  }

  private ProcessData currentOrCreateProcessElement(IPersistentTransaction tx, String processElementId)
  {
    // For a start request path "P1/start" and element id "P1", the prefix matches, and the element
    // shares the task's current data object.
    if (task.getStart().getStartRequestPath().startsWith(processElementId))
    {
      return current(tx);
    }
    return new ProcessData();
  }

  private void readCurrent(IPersistentTransaction tx)
  {
    // An empty ProcessData remains when the task is not persistent, has no start switch event, or
    // the reader finds nothing.
    var processData = new ProcessData();
    if (task.isPersistent())
    {
      if (readProcessDataFromStartSwitchEvent)
      {
        TaskSwitchEvent startSwitchEvent = task.getStartSwitchEvent(tx);
        if (startSwitchEvent != null)
        {
          processData = new StartProcessDataReader(startSwitchEvent, tx).read();
        }
      }
      else
      {
        processData = new ProcessDataReader(task, tx).read().
                orElse(processData);
      }
    }
    currentProcessData = processData;
    // The flag is set even when nothing was loaded, so an empty result is not read again.
    wasCurrentProcessDataRead = true;
  }

  void setReadFromStartSwitchEvent()
  {
    readProcessDataFromStartSwitchEvent = true;
  }

  void writeCurrent(IPersistentTransaction tx)
  {
    new ProcessDataWriter(task, current(tx), tx).write();
  }

  void cacheCurrent(ProcessData processData)
  {
    if (LOGGER.isDebugEnabled())
    {
      String state;
      try
      {
        state = task.getState().toString();
      }
      catch (PersistencyException ex)
      {
        state = "?";
      }    
      LOGGER.debug("TaskProcessDataCache::cacheCurrent [task={0} state={1}]", task.getId(), state);
    }
    this.currentProcessData = processData;
    // Marking the data as read makes later current calls return this data instead of loading from
    // persistence.
    this.wasCurrentProcessDataRead = true;
  }

  Task task()
  {
    return task;
  }

  void removeDeprecatedClassLoaderDataOnDesigner()
  {
    if (EngineMode.isRawEngine())
    {
      return;
    }
    // Nothing has been loaded or cached yet, so there is nothing to check.
    if (currentProcessData == null)
    {
      return;
    }
    if (currentProcessData.hasDeprecatedClassLoaderData())
    {
      // set current process data attachment to null and try again in method 'current'
      currentProcessData = null;
      wasCurrentProcessDataRead = false;
    }
  }
}
