/*
 * Hooks the Alternative gateway into element validation. Each validate call creates a fresh
 * ConditionValidator over the stored configurator and the given context, so no state carries over
 * between runs.
 */
package ch.veltavan.ivy.process.config.gateway.alternative;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class AlternativeValidator implements ElementValidator
{
  private final AlternativeConfigurator configurator;

  public AlternativeValidator(AlternativeConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ConditionValidator(configurator, ctx).validate();
  }
}
