/*
 * Checks a Split gateway by validating its output script against the model built by
 * SplitConfigurator.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class SplitValidator implements ElementValidator
{
  private final SplitConfigurator configurator;

  public SplitValidator(SplitConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // Any problems go into the context's result; nothing is returned.
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
