/*
 * Searchable capability that gives an intermediate event one task configuration, read through the
 * getter and replaced through the setter.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

public interface IntermediateTaskCreator extends SearchableFeature
{
  TaskConfig getTaskConfig();

  void setTaskConfig(TaskConfig taskConfig);
}
