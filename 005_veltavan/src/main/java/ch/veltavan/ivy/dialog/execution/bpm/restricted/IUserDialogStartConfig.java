/*
 * Gives read access to a user dialog start: its start reference, its parameter script and an
 * auto-dialog flag. The static helper finds this config for a task through the task's
 * IUserTaskConfig.
 */
package ch.veltavan.ivy.dialog.execution.bpm.restricted;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.workflow.ITask;

public interface IUserDialogStartConfig
{
  UserDialogStart getStartRef();

  IvyScriptCode getParameterScript();

  boolean isAutoDialog();

  static IUserDialogStartConfig getUserDialogStartConfig(ITask task)
  {
    IUserTaskConfig userTaskConfig = IUserTaskConfig.getUserTaskConfig(task);
    return userTaskConfig.getUserDialogStartConfig();
  }
}
