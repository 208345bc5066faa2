/*
 * Carries the stage process whose precondition was evaluated and the boolean outcome, both fixed
 * at construction; the case map is passed on to CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired after the precondition of a process has been evaluated; carries the outcome.
 */
public class AfterPreConditionEvent extends CaseMapRuntimeEvent
{
  private final StageProcessModel process;
  private final boolean result;

  public AfterPreConditionEvent(ICaseMap caseMap, StageProcessModel process, boolean result)
  {
    super(caseMap);
    this.process = process;
    this.result = result;
  }

  public StageProcessModel getProcess()
  {
    return this.process;
  }

  /**
   * Returns the outcome exactly as the firing code passed it in.
   */
  public boolean getResult()
  {
    return this.result;
  }
}
