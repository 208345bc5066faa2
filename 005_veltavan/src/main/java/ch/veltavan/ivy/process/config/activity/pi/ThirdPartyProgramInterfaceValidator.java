/*
 * Validates a third-party program interface element. It first runs an optional contributed
 * validator, then checks the program exception and the technical timeout, all reporting into the
 * same validation context.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ThirdPartyProgramInterfaceValidator implements ElementValidator {

  private final ThirdPartyProgramInterfaceConfigurator configurator;

  /**
   * Null until contribute is called; a later call replaces the earlier validator.
   */
  private ElementValidator contributed;

  public ThirdPartyProgramInterfaceValidator(ThirdPartyProgramInterfaceConfigurator configurator) {
    this.configurator = configurator;
  }

  public void contribute(ElementValidator thirdPartyValidator) {
    this.contributed = thirdPartyValidator;
  }

  @Override
  public void validate(ProcessValidationContext result) {
    // The contributed checks are reported before the built-in exception and timeout checks.
    if (contributed != null) {
      contributed.validate(result);
    }
    // New configurators are built on each validation, so the error start list matches the process
    // as it is now.
    new ProgramExceptionValidator(configurator.toProgramExceptionConfigurator(), result).validate();
    new TechnicalTimeoutValidator(configurator.toTechnicalTimeoutConfigurator(), result).validate();
  }
}
