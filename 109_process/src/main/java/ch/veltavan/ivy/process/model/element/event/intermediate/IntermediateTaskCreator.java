package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

/**
 * Feature that manages a task information
 */
public interface IntermediateTaskCreator extends SearchableFeature {

  /**
   * Gets how a task is created to be displayed to the user.
   */
  TaskConfig getTaskConfig();

  /**
   * Defines how a task is created to be displayed to the user.
   */
  void setTaskConfig(TaskConfig tasks);
}
