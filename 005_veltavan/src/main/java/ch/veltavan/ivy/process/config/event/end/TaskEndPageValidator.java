/*
 * Validates a TaskEndPage in two steps on the same context. First its page template is checked
 * through PageModifierValidator, then the element is rejected if it sits inside an html dialog
 * process.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class TaskEndPageValidator implements ElementValidator
{
  private final TaskEndPageConfigurator configurator;

  public TaskEndPageValidator(TaskEndPageConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new PageModifierValidator(configurator.toPageModifierConfigurator(), ctx).validate();
    // notAllowedIn lists the forbidden kinds. Only HTML_DIALOG is listed here, so every other
    // process kind passes this step.
    new AllowedInProcessValidator(configurator, ctx)
      .notAllowedIn("A Task Modifying Element should not be used inside a User Dialog."
                  , ProcessKind.HTML_DIALOG)
      .validate();
  }
}
