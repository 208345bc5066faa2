package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired before a CaseMap is started.
 */
public class BeforeCaseMapStartEvent extends CaseMapRuntimeEvent
{
  /**
   * Carries only the case map; equal maps give equal events of this type.
   */
  public BeforeCaseMapStartEvent(ICaseMap caseMap)
  {
    super(caseMap);
  }
}
