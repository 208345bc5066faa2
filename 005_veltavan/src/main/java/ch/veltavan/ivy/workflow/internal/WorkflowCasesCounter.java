/*
 * Counts open and done cases for an application by finding the IApplication with the same id in
 * the repository and asking the workflow context of the application's security context for its
 * running or done case count.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.state.CasesCounter;

public class WorkflowCasesCounter implements CasesCounter
{
  private final WorkflowManager workflowManager;

  public WorkflowCasesCounter(WorkflowManager workflowManager)
  {
    this.workflowManager = workflowManager;
  }

  @Override
  public long open(Application app)
  {
    return workflowManager.getWorkflowContext(app.securityContext()).getRunningCasesCount(application(app));
  }

  @Override
  public long done(Application app)
  {
    return workflowManager.getWorkflowContext(app.securityContext()).getDoneCasesCount(application(app));
  }

  private static IApplication application(Application app)
  {
    // orElseThrow throws NoSuchElementException when no application with this id is registered, so
    // both counts fail rather than report zero.
    return IApplicationRepository.instance().findById(app.id()).orElseThrow();
  }
}
