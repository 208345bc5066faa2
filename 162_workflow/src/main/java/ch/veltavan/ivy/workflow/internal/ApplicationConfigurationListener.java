/*
 * Reacts to application configuration events. Only when an IApplication is deleted does it tell
 * the WorkflowManager to drop the workflow context kept under that application's key; every other
 * kind of change or object type is ignored.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;

public class ApplicationConfigurationListener implements
        IApplicationConfigurationListener
{
  private WorkflowManager workflowManager;

  public ApplicationConfigurationListener(WorkflowManager _workflowManager)
  {
    this.workflowManager = _workflowManager;
  }

  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    if (event.getKind() == ModificationKind.DELETED && 
        event.getObjectKind() == IApplication.class)
    {
      workflowManager.removeWorkflowContext(event.getObjectKey());
    }
  }
}
