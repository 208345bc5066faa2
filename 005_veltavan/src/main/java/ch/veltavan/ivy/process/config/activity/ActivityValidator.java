/*
 * Validates a generic activity by adding one warning that names the element, every time it runs.
 * The outer validator creates a new nested helper on each validate call. That helper holds the
 * configurator and the validation context for one run, so no state carries over between contexts.
 */
package ch.veltavan.ivy.process.config.activity;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public final class ActivityValidator implements ElementValidator {

  private final ActivityConfigurator configurator;
  
  public ActivityValidator(ActivityConfigurator configurator) {
    this.configurator = configurator;
  }
  
  @Override
  public void validate(ProcessValidationContext ctx) {
    new DeprecatedValidator(configurator, ctx).validate();
  }
  
  public static class DeprecatedValidator {

    private final ActivityConfigurator configurator;
    private final ProcessValidationContext ctx;

    public DeprecatedValidator(ActivityConfigurator configurator, ProcessValidationContext ctx) {
      this.configurator = configurator;
      this.ctx = ctx;
    }
    
    public void validate() {
      var nameOrPid = configurator.getElement().format().nameOrPid();
      var msg = ProjectValidatorResult.Message.warn()
          .text("Found deprecated activity, which replaces a no longer existing element: " + nameOrPid);
      // The warning is appended to the context's result without checking for an earlier one, so
      // each call adds one more message.
      ctx.result().add(msg);
    }
  }
}
