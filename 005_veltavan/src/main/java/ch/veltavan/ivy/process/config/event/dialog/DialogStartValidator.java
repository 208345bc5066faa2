/*
 * Validates a dialog start by checking input parameters and then the result, with both writing
 * into the same context.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class DialogStartValidator implements ElementValidator
{
  private final DialogStartConfigurator configurator;

  public DialogStartValidator(DialogStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext result)
  {
    // Uses the start-specific input parameter validator, which differs from the one used for
    // method starts.
    new HDStartInputParamValidator(configurator.toInputParamConfigurator(), result).validate();
    new ResultValidator(configurator.toResultConfigurator(), result).validate();
  }

}
