/*
 * Validator that RuleProcessElement.getValidator returns for the rule activity. Each validate call
 * builds a new RuleConfigValidator from the stored configurator and the given context, so no state
 * carries over between runs.
 */
package ch.veltavan.ivy.rule.process.element.validation;

import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class RuleElementValidator implements ElementValidator {

  private final ThirdPartyProgramInterfaceConfigurator configurator;

  public RuleElementValidator(ThirdPartyProgramInterfaceConfigurator configurator) {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx) {
    new RuleConfigValidator(configurator, ctx).validate();
  }
}
