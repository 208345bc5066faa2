/*
 * Validates an error start event by checking its caught error code and then its output script.
 * Unlike the boundary event validator, it runs no boundary-specific checks.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ErrorStartEventValidator implements ElementValidator
{
  private final ErrorStartEventConfigurator configurator;

  public ErrorStartEventValidator(ErrorStartEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ErrorCatchValidator(configurator.toErrorCatchConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
