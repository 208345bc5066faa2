/*
 * Builds a task configuration whose request path is derived from the process id, the process name
 * and the task identifier, with the IOT extension added at the end.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;

public class OfflineTaskConfig extends TaskConfig
{
  public OfflineTaskConfig(String rawProperties, TaskIdentifier taskIdentifier,
          PID pid, ProcessName processName)
  {
    super(rawProperties, taskIdentifier, createPath(taskIdentifier, pid, processName));
  }

  /**
   * Static because the path has to exist before the superclass constructor call. The base path
   * comes from createPathFor in TaskConfig.
   */
  private static RequestPath createPath(TaskIdentifier taskIdentifier,
          PID pid, ProcessName processName)
  {
    return createPathFor(pid, processName, taskIdentifier)
            .appendExtension(RequestPath.Extension.IOT);
  }

}
