/*
 * Finds the internal user task configuration of a task. It locates the process element at the
 * task's start request path, using the model service of the task's process model version. A
 * missing element and a configuration of another type both raise IllegalStateException with the
 * task id.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineNavigationUtil;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.workflow.ITask;

public interface IUserTaskConfig {

  /**
   * @return the user dialog configuration of the task
   */
  IUserDialogStartConfig getUserDialogStartConfig();

  /**
   * @return the internal user task configuration of a task.
   * @throws IllegalStateException if internal task configuration cannot be found
   */
  static IUserTaskConfig getUserTaskConfig(ITask task) {
    IProcessModelVersion pmv = task.getProcessModelVersion();
    IBpmEngineModelService modelService = BpmEngineNavigationUtil.getBpmModelService(pmv);
    String startRequestPath = task.getStart().getStartRequestPath();
    // The model service is queried with a ProcessEntryPath built from the task's start request
    // path.
    ProcessEntryPath entryPath = ProcessEntryPath.build().withPath(startRequestPath).toPath();
    IProcessElement processElement = modelService.getProcessElement(entryPath);
    if (processElement == null) {
      throw new IllegalStateException("No process element found for task '"+task.getId()+"'");
    }
    Object config = processElement.getConfig();
    // instanceof is also false for a null config, so a null config throws here and the cast below
    // cannot fail.
    if (!(config instanceof IUserTaskConfig)) {
      throw new IllegalStateException("No user task process element found for task '"+task.getId()+"'");
    }
    return (IUserTaskConfig) config;
  }

}
