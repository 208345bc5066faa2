package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

/**
 * Persistence object class for the row of table IWA_IntermediateEventData that holds the result object of an intermediate event as a large
 * object. The object only carries the key; the large object itself is read and written as a
 * stream. This is for internal usage only.
 */
public final class IntermediateEventDataData extends PersistentObject
{
  public IntermediateEventDataData(long intermediateEventId)
  {
    super(intermediateEventId);
  }

  public long getIntermediateEventId()
  {
    return (Long) getKey();
  }
}
