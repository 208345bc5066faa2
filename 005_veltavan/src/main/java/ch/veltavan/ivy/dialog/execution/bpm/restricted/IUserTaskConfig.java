/*
 * Finds the user task configuration behind a workflow task. The task's start request path becomes
 * a process entry path. That path is looked up in the BPM model service of the task's process
 * model version. The config of the element found must implement this interface.
 */
package ch.veltavan.ivy.dialog.execution.bpm.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineNavigationUtil;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.workflow.ITask;

public interface IUserTaskConfig
{
  IUserDialogStartConfig getUserDialogStartConfig();

  static IUserTaskConfig getUserTaskConfig(ITask task)
  {
    IProcessModelVersion project = task.getProcessModelVersion();
    IBpmEngineModelService modelService = BpmEngineNavigationUtil.getBpmModelService(project);

    String startRequestPath = task.getStart().getStartRequestPath();

    var entryPath = ProcessEntryPath.build()
        .withPath(startRequestPath)
        .toPath();

    // A missing element, a null config or a config of another type each raise
    // IllegalStateException with the task id, so callers never receive null.
    IProcessElement processElement = modelService.getProcessElement(entryPath);
    if (processElement == null)
    {
      throw new IllegalStateException("No process element found for task '"+task.getId()+"'");
    }

    Object config = processElement.getConfig();
    if (!(config instanceof IUserTaskConfig))
    {
      throw new IllegalStateException("No user task process element found for task '"+task.getId()+"'");
    }
    return (IUserTaskConfig) config;
  }
}
