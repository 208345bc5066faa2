package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

/**
 * Persistence object class for the row of table IWA_EventLogData that holds the data of an event log entry as a large
 * object. The object only carries the key; the large object itself is read and written as a
 * stream. This is for internal usage only.
 */
public final class EventLogDataData extends PersistentObject
{
  public EventLogDataData(long eventLogId)
  {
    super(eventLogId);
  }

  public long getEventLogId()
  {
    return (Long) getKey();
  }
}
