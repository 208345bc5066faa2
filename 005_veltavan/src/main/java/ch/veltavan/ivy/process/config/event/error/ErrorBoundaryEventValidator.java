/*
 * Validates an error boundary event with three checks in a row against the same context: the
 * caught error code, then the output script, then the general boundary event rules. Each check
 * gets a new helper from the configurator.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.boundary.BoundaryEventValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ErrorBoundaryEventValidator implements ElementValidator
{
  private final ErrorBoundaryEventConfigurator configurator;

  public ErrorBoundaryEventValidator(ErrorBoundaryEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ErrorCatchValidator(configurator.toErrorCatchConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
    new BoundaryEventValidator(configurator.getElement(), ctx).validate();
  }
}
