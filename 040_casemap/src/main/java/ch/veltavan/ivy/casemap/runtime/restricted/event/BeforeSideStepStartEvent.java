/*
 * Carries the stage process model of the side step about to start, set once at construction; the
 * case map is passed on to CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired before a side step process is started.
 */
public class BeforeSideStepStartEvent extends CaseMapRuntimeEvent
{
  private final StageProcessModel process;

  public BeforeSideStepStartEvent(ICaseMap caseMap, StageProcessModel process)
  {
    super(caseMap);
    this.process = process;
  }

  /**
   * Returns the model given to the constructor, null if null was given.
   */
  public StageProcessModel getProcess()
  {
    return this.process;
  }
}
