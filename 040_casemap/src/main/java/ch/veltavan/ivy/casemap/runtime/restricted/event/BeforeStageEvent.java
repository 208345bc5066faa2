/*
 * Carries the stage about to be entered, set once at construction; the case map is passed on to
 * CaseMapRuntimeEvent.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired before a stage is entered.
 */
public class BeforeStageEvent extends CaseMapRuntimeEvent
{
  private final StageModel stage;

  public BeforeStageEvent(ICaseMap caseMap, StageModel stage)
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
