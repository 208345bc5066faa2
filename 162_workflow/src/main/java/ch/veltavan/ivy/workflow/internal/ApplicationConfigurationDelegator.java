/*
 * Answers whether running cases exist for a process model version or a whole process model. It
 * resolves the owning application's workflow context through the WorkflowManager and asks it
 * within the caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationDelegator;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public class ApplicationConfigurationDelegator implements IApplicationConfigurationDelegator
{
  private final WorkflowManager workflowManager;

  public ApplicationConfigurationDelegator(WorkflowManager workflowManager)
  {
    this.workflowManager = workflowManager;
  }

  @Override
  public boolean hasRunningCases(IPersistentTransaction tx, IProcessModelVersion pmv)
  {
    WorkflowContext wfContext = workflowManager.getWorkflowContext(pmv.getApplication());
    return wfContext.hasRunningCases(tx, pmv);
  }

  @Override
  public boolean hasRunningCases(IPersistentTransaction tx, IProcessModel processModel)
  {
    WorkflowContext wfContext = workflowManager.getWorkflowContext(processModel.getApplication());
    return wfContext.hasRunningCases(tx, processModel);
  }
}
