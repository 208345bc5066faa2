package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

/**
 * Persistence object class for the row of table IWA_StartTaskData that holds the process data with which a task was started as a large
 * object. The object only carries the key; the large object itself is read and written as a
 * stream. This is for internal usage only.
 */
public final class StartTaskDataData extends PersistentObject
{
  public StartTaskDataData(long taskSwitchEventId)
  {
    super(taskSwitchEventId);
  }

  public long getTaskSwitchEventId()
  {
    return (Long) getKey();
  }
}
