package ch.veltavan.ivy.request;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

/**
 * A request that works on a task of the workflow.
 */
public interface ITaskRequest extends IProcessModelVersionRequest
{
  /**
   * @return the workflow session of the request's session
   */
  IWorkflowSession getWorkflowSession();

  /**
   * @return the task the request works on
   */
  ITask getTask();

  /**
   * @return the case of the task
   */
  ICase getCase();
}
