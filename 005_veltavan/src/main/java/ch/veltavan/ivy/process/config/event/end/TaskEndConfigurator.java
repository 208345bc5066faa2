/*
 * Binds a TaskEnd element and its context to the generic proxy element configurator and adds
 * nothing of its own; TaskEndValidator works from it.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;

public class TaskEndConfigurator extends AbstractProxyElementConfigurator<TaskEnd>
{
  public TaskEndConfigurator(TaskEnd processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
  }
}
