/*
 * Carries the stage that was left, set once at construction; the case map is passed on to
 * CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired after a stage has been left.
 */
public class AfterStageEvent extends CaseMapRuntimeEvent
{
  private final StageModel stage;

  public AfterStageEvent(ICaseMap caseMap, StageModel stage)
  {
    super(caseMap);
    this.stage = stage;
  }

  /**
   * Returns the model given to the constructor.
   */
  public StageModel getStage()
  {
    return this.stage;
  }
}
