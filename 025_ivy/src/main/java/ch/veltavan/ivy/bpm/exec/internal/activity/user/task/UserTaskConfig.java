/*
 * Immutable holder for the four settings a user task needs at run time: the task config, the
 * dialog start config, the output mapping script and the attached signal boundary events.
 * UserTaskFactory builds it once per element, and UserTaskExecutor reads it on execute, resume and
 * rejoin.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.user.task;

import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.UserDialogStartConfig;
import ch.veltavan.ivy.bpm.exec.restricted.IUserTaskConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.AttachedSignalBoundaryEventConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class UserTaskConfig implements IUserTaskConfig {
  private final TaskConfig taskConfig;
  private final UserDialogStartConfig userDialogStartConfig;
  /**
   * Script run after the dialog ends. It maps the dialog result and the in data to the out
   * variable, and UserTaskExecutor.evaluateOutputObject uses it.
   */
  private final IvyScriptCode outputScript;
  private final AttachedSignalBoundaryEventConfig attachedSignalEventConfig;

  public UserTaskConfig(TaskConfig taskConfig, UserDialogStartConfig userDialogStartConfig, IvyScriptCode outputScript,
          AttachedSignalBoundaryEventConfig attachedSignalEventConfig) {
    super();
    this.taskConfig = taskConfig;
    this.userDialogStartConfig = userDialogStartConfig;
    this.outputScript = outputScript;
    this.attachedSignalEventConfig = attachedSignalEventConfig;
  }

  public TaskConfig getTaskConfig() {
    return taskConfig;
  }

  @Override
  public UserDialogStartConfig getUserDialogStartConfig() {
    return userDialogStartConfig;
  }

  public IvyScriptCode getOutputScript() {
    return outputScript;
  }

  public AttachedSignalBoundaryEventConfig getAttachedSignalEventConfig()
  {
    return attachedSignalEventConfig;
  }

}
