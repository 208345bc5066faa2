package ch.veltavan.ivy.workflow.restricted;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.workflow.IWorkflowContext;

/**
 * Restricted workflow {@link IWorkflowContext}.
 * It contains restricted workflow operations.
 */
public interface WorkflowContextInternal extends IWorkflowContext
{

  /**
   * Number of running cases belonging to the given process model.
   */
  int getRunningCasesCount(IProcessModel processModel);

}
