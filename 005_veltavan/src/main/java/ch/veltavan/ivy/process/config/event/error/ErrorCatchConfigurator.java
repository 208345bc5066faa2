/*
 * Pairs an error-catching event with its project model, so catch validation can reach the element
 * through the inherited holder and the project through this field.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.project.model.ProjectModel;

public class ErrorCatchConfigurator
    extends AbstractElementHolder<ErrorCatcherEvent>
{
  public final ProjectModel project;

  public ErrorCatchConfigurator(ProjectModel project, ErrorCatcherEvent processElement)
  {
    super(processElement);
    this.project = project;
  }
}
