/*
 * Validates a dialog-call element against one context in a fixed order: first the call
 * configuration (target dialog, start, parameter scripts, placement), then the output scripts.
 */
package ch.veltavan.ivy.process.config.activity.call.dialog;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public final class DialogCallValidator implements ElementValidator
{
  private final DialogCallConfigurator configurator;

  public DialogCallValidator(DialogCallConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new CallValidator(configurator.toCallConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
