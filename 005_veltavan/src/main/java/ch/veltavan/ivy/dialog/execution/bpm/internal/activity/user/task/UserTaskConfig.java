/*
 * Immutable bundle of what UserTaskExecutor needs for one user task element: the generic task
 * settings, the dialog to open, the script that maps the dialog result back into process data, and
 * the signal boundary events attached to the task. UserTaskFactory builds it once per element, and
 * the executor reads it on execute, resume and rejoin.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.user.task;

import ch.veltavan.ivy.bpm.exec.restricted.task.AttachedSignalBoundaryEventConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.UserDialogStartConfig;
import ch.veltavan.ivy.dialog.execution.bpm.restricted.IUserTaskConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class UserTaskConfig implements IUserTaskConfig
{
  private final TaskConfig taskConfig;
  private final UserDialogStartConfig userDialogStartConfig;
  /**
   * Runs after the dialog ends, with in set to the dialog's in data and result set to its result
   * tuple; its out variable becomes the process data that continues.
   */
  private final IvyScriptCode outputScript;
  private final AttachedSignalBoundaryEventConfig attachedSignalEventConfig;

  public UserTaskConfig(TaskConfig taskConfig, UserDialogStartConfig userDialogStartConfig, IvyScriptCode outputScript,
          AttachedSignalBoundaryEventConfig attachedSignalEventConfig)
  {
    this.taskConfig = taskConfig;
    this.userDialogStartConfig = userDialogStartConfig;
    this.outputScript = outputScript;
    this.attachedSignalEventConfig = attachedSignalEventConfig;
  }

  public TaskConfig getTaskConfig()
  {
    return taskConfig;
  }

  @Override
  public UserDialogStartConfig getUserDialogStartConfig()
  {
    return userDialogStartConfig;
  }

  public IvyScriptCode getOutputScript()
  {
    return outputScript;
  }

  public AttachedSignalBoundaryEventConfig getAttachedSignalEventConfig()
  {
    return attachedSignalEventConfig;
  }
}
