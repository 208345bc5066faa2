/*
 * Validates a dialog method start by checking its input parameters and then its result mapping,
 * against one result context.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class DialogMethodStartValidator implements ElementValidator
{
  private final DialogMethodStartConfigurator configurator;

  public DialogMethodStartValidator(DialogMethodStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext result)
  {
    // Uses the method-specific input parameter validator; the result check is the same one used
    // for plain dialog starts.
    new HDMethodStartInputParamValidator(configurator.toInputParamConfigurator(), result).validate();
    new ResultValidator(configurator.toResultConfigurator(), result).validate();
  }

}
