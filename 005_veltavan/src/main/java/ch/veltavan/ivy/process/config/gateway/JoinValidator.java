/*
 * Checks a Join gateway by validating its output script against the model built by
 * JoinConfigurator.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class JoinValidator implements ElementValidator
{
  private final JoinConfigurator configurator;

  public JoinValidator(JoinConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // A new ScriptableOutputValidator is created on each call, with the context passed in.
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
