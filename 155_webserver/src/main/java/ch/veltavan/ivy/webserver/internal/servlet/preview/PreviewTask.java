/*
 * Fixed task for dialog previews that is always resumed and in progress and named "Preview".
 * Application and process model are derived from the current process model version. That version
 * is looked up again on each call and never stored.
 */
package ch.veltavan.ivy.webserver.internal.servlet.preview;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.task.TaskAdapter;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

public class PreviewTask extends TaskAdapter
{

  @Override
  public IApplication getApplication()
  {
    return getProcessModelVersion().getApplication();
  }
  
  public IProcessModel getProcessModel()
  {
    return getProcessModelVersion().getProcessModel();
  }

  @Override
  public IWorkflowProcessModelVersion getProcessModelVersion()
  {
    // The version is resolved again on each call, so the task always matches the request's current
    // version.
    return IWorkflowProcessModelVersion.of(IProcessModelVersion.current());
  }
  
  @Override
  public String getName()
  {
    return "Preview";
  }
  
  public TaskState getState()
  {
    return TaskState.RESUMED;
  }

  public TaskBusinessState getBusinessState()
  {
    return TaskBusinessState.IN_PROGRESS;
  } 
}
