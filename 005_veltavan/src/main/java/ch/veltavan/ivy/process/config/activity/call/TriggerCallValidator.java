/*
 * Validates a trigger-call element against one context in a fixed order: first the process-call
 * configuration, whose start methods are limited to triggerable request starts, then the output
 * scripts.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class TriggerCallValidator implements ElementValidator
{
  private final TriggerCallConfigurator configurator;

  public TriggerCallValidator(TriggerCallConfigurator configurator)
  {
    this.configurator = configurator;
  }
  
  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ProcessCallValidator(configurator.toProcessCallConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
