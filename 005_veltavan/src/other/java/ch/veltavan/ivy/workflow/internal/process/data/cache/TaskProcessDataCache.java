/*
 * Holds one task's process data: the current data, read lazily from persistence, and a map of data
 * per process element id. current() reads on first use, or again after dev-mode invalidation. It
 * reads from the task's start switch event if setReadFromStartSwitchEvent was called before that
 * read, otherwise through ProcessDataReader, and falls back to an empty ProcessData.
 * processElement shares the current data when the start request path begins with the element id
 * and otherwise caches fresh empty data. cacheCurrent lets a caller inject the current data
 * without any read.
 */
package ch.veltavan.ivy.workflow.internal.process.data.cache;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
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

/**
 * Accesses and caches the current and the process element process data of a task.
 */
class TaskProcessDataCache
{
  private static final Logger LOGGER = Logger.getPackageLogger(TaskProcessDataCache.class);

  private final Task task;
  /**
   * Null until the first read or cacheCurrent, and reset to null when dev mode finds deprecated
   * class loader data.
   */
  private ProcessData currentProcessData;
  /**
   * Keyed by process element id; this class never removes entries, so a value stays for the life
   * of this cache.
   */
  private final Map<String, ProcessData> processElements = new ConcurrentHashMap<>();
  /**
   * Only readCurrent consults this, so setting it after the current data was already read has no
   * effect until that data is reset.
   */
  private boolean readProcessDataFromStartSwitchEvent = false;
  /**
   * current() checks this flag rather than a null value, so data supplied through cacheCurrent is
   * never overwritten by a read.
   */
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
    // Runs before the flag check so that stale dev-mode data clears the flag and is read again in
    // this same call.
    removeDeprecatedClassLoaderDataInDevMode();
    if (!wasCurrentProcessDataRead)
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
    // Checked before the map lookup, so even an already cached entry is refused for any other
    // state.
    if (task.getState() != TaskState.RESUMED && task.getState() != TaskState.CREATED)
    {
      throw new PersistencyException("Task must be in state resumed or created to have process element process data, but was " + task.getState());
    }

    // Each element id is computed once; the stored value can be the very object held as
    // currentProcessData.
    ProcessData processData = processElements.computeIfAbsent(processElementId,
            key -> {
              return currentOrCreateProcessElement(tx, processElementId);
            });

    // The bad entry stays in the map, so every later call for this element throws again until the
    // whole cache is dropped.
    if (task.getSecurityContext().isDevMode() && processData.hasDeprecatedClassLoaderData())
    {
      throw new IllegalStateException(
              "Current process data are no longer valid. Start your process or task again. This error happens when the project "
                      + "structure has changed and the project classes were rebuilt.");
    }
    return processData;
  }

  private ProcessData currentOrCreateProcessElement(IPersistentTransaction tx, String processElementId)
  {
    var startSubProcessRequestPath = task.getStart().getStartRequestPath();
    // For example, an element id that is the first segment of the start request path shares the
    // current data, while any other id gets its own empty data.
    if (!startSubProcessRequestPath.startsWith(processElementId))
    {
      return new ProcessData();
    }

    return current(tx);
  }

  private void readCurrent(IPersistentTransaction tx)
  {
    ProcessData processData = new ProcessData();

    // Non-persistent tasks skip reading entirely and keep the empty ProcessData.
    if (task.isPersistent())
    {
      if (readProcessDataFromStartSwitchEvent)
      {
        TaskSwitchEvent startSwitchEvent = task.getStartSwitchEvent(tx);
        // Without a start switch event the empty ProcessData is kept.
        if (startSwitchEvent != null)
        {
          processData =  new StartProcessDataReader(startSwitchEvent, tx).read();
        }
      }
      else
      {
        processData = new ProcessDataReader(task, tx).read()
            .orElse(processData);
      }
    }
    currentProcessData = processData;
    // Set even when the result is empty, so later calls do not read again.
    wasCurrentProcessDataRead = true;
  }

  void setReadFromStartSwitchEvent()
  {
    this.readProcessDataFromStartSwitchEvent = true;
  }

  void writeCurrent(IPersistentTransaction tx)
  {
    // current(tx) reads first if nothing was read yet, so the writer always gets loaded or empty
    // data, never null from an unread cache.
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

    // Replaces any read data directly, with no dev-mode check here; the check runs on the next
    // current() call.
    currentProcessData = processData;
    wasCurrentProcessDataRead = true;
  }

  /**
   * @return Task the process data belong to
   */
  Task task()
  {
    return task;
  }

  void removeDeprecatedClassLoaderDataInDevMode()
  {
    // Outside dev mode cached current data is never invalidated here.
    if (!task.getSecurityContext().isDevMode())
    {
      return;
    }
    if (currentProcessData == null)
    {
      return;
    }

    if (currentProcessData.hasDeprecatedClassLoaderData())
    {
      // Clearing both makes the next current() read again; the processElements map is left as it
      // is.
      currentProcessData = null;
      wasCurrentProcessDataRead = false;
    }
  }
}
