/*
 * Turns a task configuration into raw property text through TaskConverter, returning null for a
 * null configuration instead of delegating.
 */
package ch.veltavan.ivy.process.acl.value;

import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

public final class TaskConfigConverter
{
  private TaskConfigConverter() {}
  
  public static String toAspect(TaskConfig taskConfig)
  {
    if (taskConfig == null)
    {
      return null;
    }
    return TaskConverter.toRawProperties(taskConfig);
  }
}
