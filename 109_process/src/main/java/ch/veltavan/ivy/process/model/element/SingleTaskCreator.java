/*
 * Fits elements that hold one TaskConfig into the list-based TaskModifier contract, so code that
 * walks all task configurations handles them like any other task modifier.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface SingleTaskCreator extends TaskAndCaseModifier
{
  TaskConfig getTaskConfig();
  void setTaskConfig(TaskConfig taskConfig);

  @Override
  default List<TaskConfig> getAllTaskConfigs()
  {
    var taskConfig = getTaskConfig();
    // A missing config yields an empty list rather than a list holding null.
    if (taskConfig == null)
    {
      return Collections.emptyList();
    }
    return Arrays.asList(taskConfig);
  }
}
