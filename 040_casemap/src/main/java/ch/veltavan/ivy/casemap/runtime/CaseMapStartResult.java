package ch.veltavan.ivy.casemap.runtime;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

/**
 * Result of a triggered case map start.
 */
@PublicAPI
public class CaseMapStartResult {

  /**
   * Never null-checked here; getBusinessCase() derives its value from this task's case on every
   * call.
   */
  private final ITask task;

  public CaseMapStartResult(ITask task) {
    this.task = task;
  }

  /**
   * @return the started {@link IBusinessCase}
   */
  @PublicAPI
  public IBusinessCase getBusinessCase() {
    // Not stored separately, so the business case always matches the task's case.
    return task.getCase().getBusinessCase();
  }

  /**
   * @return the started {@link ITask}
   */
  @PublicAPI
  public ITask getTask() {
    return task;
  }

}
