package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

/**
 * Persistence object class for the row of table IWA_TaskData that holds the process data of a task as a large
 * object. The object only carries the key; the large object itself is read and written as a
 * stream. This is for internal usage only.
 */
public final class TaskDataData extends PersistentObject
{
  public TaskDataData(long taskId)
  {
    super(taskId);
  }

  public long getTaskId()
  {
    return (Long) getKey();
  }
}
