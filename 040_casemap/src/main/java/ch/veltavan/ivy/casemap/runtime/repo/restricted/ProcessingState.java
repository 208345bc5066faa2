package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * The int codes are persisted, so existing codes must stay stable and any new state needs a fresh
 * one.
 */
public enum ProcessingState implements IPersistentEnumeration
{
  /** unprocessed event, waiting to be picked up by the engine */
  NEW(0),
  /** was successfully processed by the engine */
  PROCESSED(1),
  /** temporarily errored event that is subject to retry */
  ERROR(2),
  ;

  private final int value;

  private ProcessingState(int val)
  {
    this.value = val;
  }

  @Override
  public int intValue()
  {
    return this.value;
  }

}
