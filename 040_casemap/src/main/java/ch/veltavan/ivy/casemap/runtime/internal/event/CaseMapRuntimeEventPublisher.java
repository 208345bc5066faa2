/*
 * Wraps one case map and a shared event bus so callers can announce runtime lifecycle points as
 * typed events: case map start and end, stage entry and exit, process and side-step start and end,
 * and precondition evaluation. Each fire method builds one new event that carries the bound case
 * map plus the method's arguments, and hands it to the bus. The bus and the case map are captured
 * once in the constructor, so every event from one publisher refers to the same case map.
 */
package ch.veltavan.ivy.casemap.runtime.internal.event;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterCaseMapEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterPreConditionEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterProcessEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterSideStepEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterStageEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeCaseMapStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforePreConditionEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeProcessStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeSideStepStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeStageEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.ErrorPreConditionEvent;

/**
 * Publishes internal events for the case map runtime module.
 */
public class CaseMapRuntimeEventPublisher
{
  private final IEventBus eventBus;
  private final ICaseMap caseMap;

  public CaseMapRuntimeEventPublisher(ICaseMap caseMap)
  {
    // The bus is looked up once here, and every fire method reuses it instead of fetching it per
    // call.
    eventBus = IEventBus.getInstance();
    this.caseMap = caseMap;
  }

  public void fireBeforeCaseMapStartEvent()
  {
    eventBus.publish(new BeforeCaseMapStartEvent(caseMap));
  }

  public void fireAfterCaseMapEndEvent()
  {
    eventBus.publish(new AfterCaseMapEndEvent(caseMap));
  }

  /**
   * Precondition events come in three kinds: before, error and after. This one marks the point
   * just before the given process's precondition is evaluated.
   */
  public void fireBeforePreConditionEvent(StageProcessModel process)
  {
    eventBus.publish(new BeforePreConditionEvent(caseMap, process));
  }

  /**
   * Reports the failure case of a precondition and passes the exception that was thrown to
   * listeners along with the process.
   */
  public void fireErrorPreConditionEvent(StageProcessModel process, Exception exception)
  {
    eventBus.publish(new ErrorPreConditionEvent(caseMap, process, exception));
  }

  /**
   * evaluation is the precondition's boolean outcome, passed on unchanged so listeners can tell
   * whether the process may start.
   */
  public void fireAfterPreConditionEvent(StageProcessModel process, boolean evaluation)
  {
    eventBus.publish(new AfterPreConditionEvent(caseMap, process, evaluation));
  }

  public void fireBeforeProcessStartEvent(StageProcessModel process)
  {
    eventBus.publish(new BeforeProcessStartEvent(caseMap, process));
  }

  public void fireAfterProcessEndEvent(StageProcessModel endedProcess)
  {
    eventBus.publish(new AfterProcessEndEvent(caseMap, endedProcess));
  }

  public void fireBeforeSideStepStartEvent(StageProcessModel process)
  {
    eventBus.publish(new BeforeSideStepStartEvent(caseMap, process));
  }

  /**
   * Side steps use their own event types, separate from regular process start and end, even though
   * both carry a StageProcessModel.
   */
  public void fireAfterSideStepEndEvent(StageProcessModel endedSidestep)
  {
    eventBus.publish(new AfterSideStepEndEvent(caseMap, endedSidestep));
  }

  public void fireBeforeStageEvent(StageModel stage)
  {
    eventBus.publish(new BeforeStageEvent(caseMap, stage));
  }

  public void fireAfterStageEvent(StageModel stage)
  {
    eventBus.publish(new AfterStageEvent(caseMap, stage));
  }
}
