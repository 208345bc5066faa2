package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Fired when the evaluation of the precondition of a process failed; carries the failure.
 */
public class ErrorPreConditionEvent extends CaseMapRuntimeEvent
{
  private final StageProcessModel process;
  private final Exception exception;

  public ErrorPreConditionEvent(ICaseMap caseMap, StageProcessModel process, Exception exception)
  {
    super(caseMap);
    this.process = process;
    this.exception = exception;
  }

  public StageProcessModel getProcess()
  {
    return this.process;
  }

  public Exception getException()
  {
    return this.exception;
  }
}
