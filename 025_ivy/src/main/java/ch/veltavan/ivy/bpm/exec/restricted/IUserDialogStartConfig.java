package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.workflow.ITask;

public interface IUserDialogStartConfig {

  UserDialogStart getStartRef();

  /**
   * @return method signature of the dialog start method
   */
  CallSignature getStartMethod();

  /**
   * @return parameters script of the dialog start method
   */
  IvyScriptCode getParameterScript();

  /**
   * @return the user dialog configuration of a task.
   * @throws IllegalStateException if task user dialog configuration cannot be found
   */
  static IUserDialogStartConfig getUserDialogStartConfig(ITask task) {
    // An IllegalStateException from getUserTaskConfig passes through unchanged when the task's
    // element is missing or is not a user task.
    var userTaskConfig = IUserTaskConfig.getUserTaskConfig(task);
    return userTaskConfig.getUserDialogStartConfig();
  }

}
