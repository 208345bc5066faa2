/*
 * Validates a sub process call by running the process-call checks and then the output script
 * checks, both reporting into the same validation context.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class SubProcessCallValidator implements ElementValidator
{
  private final SubProcessCallConfigurator configurator;

  public SubProcessCallValidator(SubProcessCallConfigurator configurator)
  {
    this.configurator = configurator;
  }
  
  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // Each run builds new configurators from the element configurator.
    new ProcessCallValidator(configurator.toProcessCallConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }
}
