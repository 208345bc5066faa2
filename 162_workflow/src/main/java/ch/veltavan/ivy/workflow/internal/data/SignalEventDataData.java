package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

/**
 * Persistence object class for the row of table IWA_SignalEventData that holds the payload of a signal event as a large
 * object. The object only carries the key; the large object itself is read and written as a
 * stream. This is for internal usage only.
 */
public final class SignalEventDataData extends PersistentObject
{
  public SignalEventDataData(long signalEventId)
  {
    super(signalEventId);
  }

  public long getSignalEventId()
  {
    return (Long) getKey();
  }
}
