package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.common.DefaultTaskService;

/**
 * Provides processing capabilities of a given {@link NodeElement} with businessdata processing and a {@link RequestPath}
 */
public interface TaskService
{
  /**
   * Always returns a new DefaultTaskService for the element. No instance is cached or shared.
   */
  static TaskService of(NodeElement element)
  {
    return new DefaultTaskService(element);
  }

  /**
   * Creates a default {@link RequestPath} task and opens its {@link DataClass}
   * <p>
   *
   * @return requestpath with opened DataClass
   */
  RequestPath taskRequest();

  /**
   * Creates a {@link RequestPath} task with given configuration and opens its {@link DataClass}
   * <p>
   *
   * @param config custom task configuration
   *
   * @return requestpath with opened DataClass
   */
  RequestPath taskRequest(TaskConfig config);
}
