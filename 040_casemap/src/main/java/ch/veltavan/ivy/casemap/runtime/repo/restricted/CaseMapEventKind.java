/*
 * Kinds of recorded case map events, each persisted through the fixed int code that intValue
 * returns.
 */
package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.EnumSet;
import java.util.Set;

public enum CaseMapEventKind implements IPersistentEnumeration
{
  CASE_MAP_STARTED(0), PROCESS_STARTED(200), PROCESS_ENDED(201), STAGE_CHANGED(100);

  private final int value;

  private CaseMapEventKind(int val)
  {
    this.value = val;
  }

  @Override
  public int intValue()
  {
    return this.value;
  }

  /**
   * Returns a new set that holds only the two process start and end kinds.
   */
  public static Set<CaseMapEventKind> processEventKinds()
  {
    return EnumSet.of(PROCESS_STARTED, PROCESS_ENDED);
  }

}
