/*
 * Carries the stage process that ended, fixed at construction, while the case map is passed on to
 * CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired after a process of a stage has ended.
 */
public class AfterProcessEndEvent extends CaseMapRuntimeEvent
{
  private final StageProcessModel process;

  public AfterProcessEndEvent(ICaseMap caseMap, StageProcessModel process)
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
