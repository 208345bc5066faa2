/*
 * Validates a TaskEnd by flagging it when it is placed in an html dialog process, using the same
 * message as the TaskEndPage check. Unlike TaskEndPage, it has no page template to check.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class TaskEndValidator implements ElementValidator
{
  private final TaskEndConfigurator configurator;

  public TaskEndValidator(TaskEndConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // Only HTML_DIALOG is excluded; every other process kind passes.
    new AllowedInProcessValidator(configurator, ctx)
      .notAllowedIn("A Task Modifying Element should not be used inside a User Dialog."
              , ProcessKind.HTML_DIALOG)
      .validate();
  }
}
