/*
 * Validates a Script element by passing its script output configurator and the validation context
 * to the shared scriptable-output validator.
 */
package ch.veltavan.ivy.process.config.activity.script;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ScriptValidator implements ElementValidator
{
  private final ScriptConfigurator configurator;

  public ScriptValidator(ScriptConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // A fresh wrapper is requested on each validation, while the model behind it stays fixed.
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
