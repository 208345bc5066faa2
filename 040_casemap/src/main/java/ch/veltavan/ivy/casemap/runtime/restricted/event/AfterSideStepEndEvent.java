/*
 * Carries the stage process model of the side step that ended, fixed at construction; the case map
 * is passed on to CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired after a side step process has ended.
 */
public class AfterSideStepEndEvent extends CaseMapRuntimeEvent
{
  private final StageProcessModel process;

  public AfterSideStepEndEvent(ICaseMap caseMap, StageProcessModel process)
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
