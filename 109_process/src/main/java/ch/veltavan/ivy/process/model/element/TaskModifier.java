/*
 * Exposes an element's task configurations as one list; SingleTaskCreator supplies a default for
 * single-task elements.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

import java.util.List;

public interface TaskModifier
{
  List<TaskConfig> getAllTaskConfigs();
}
