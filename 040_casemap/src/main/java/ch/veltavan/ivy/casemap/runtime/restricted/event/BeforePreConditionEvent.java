/*
 * Carries the stage process whose precondition is about to be evaluated, set once at construction;
 * the case map is passed on to CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired before the precondition of a process is evaluated.
 */
public class BeforePreConditionEvent extends CaseMapRuntimeEvent
{
  private final StageProcessModel process;

  public BeforePreConditionEvent(ICaseMap caseMap, StageProcessModel process)
  {
    super(caseMap);
    this.process = process;
  }

  /**
   * Returns the model given to the constructor.
   */
  public StageProcessModel getProcess()
  {
    return this.process;
  }
}
