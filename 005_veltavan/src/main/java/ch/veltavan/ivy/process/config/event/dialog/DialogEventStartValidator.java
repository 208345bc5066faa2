/*
 * Validates a dialog event start by checking its script output through the configurator's
 * script-output view.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class DialogEventStartValidator implements ElementValidator
{
  private final DialogEventStartConfigurator configurator;

  public DialogEventStartValidator(DialogEventStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext result)
  {
    // Findings are added to the shared result context rather than returned.
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), result).validate();
  }
}
