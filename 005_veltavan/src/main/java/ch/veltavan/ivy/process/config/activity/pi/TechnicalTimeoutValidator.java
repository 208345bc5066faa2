/*
 * Validates the technical timeout of a configurable element. The seconds expression must return a
 * number, and the chosen timeout error handler must be one the configurator offers. Both checks
 * add their findings to the shared validation context under JSON paths rooted at "timeout".
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class TechnicalTimeoutValidator
{
  private final TechnicalTimeoutConfigurator configurator;
  private final ProcessValidationContext ctx;

  /**
   * Path root: validateTime appends "seconds" and validateException appends "error".
   */
  private final static ProjectValidatorResult.Path where = ProjectValidatorResult.Path.of("timeout");

  public TechnicalTimeoutValidator(TechnicalTimeoutConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateTime();
    validateException();
  }

  public void validateTime()
  {
    TechnicalTimeout timeout = configurator.getElement().getTimeout();
    // Seconds is checked as a single expression, not as scripts inside a macro, and it must return
    // the Number class.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
              .withJson(where.add("seconds"))
              .withValidationText("Timeout seconds: {0}")
              .withRequiredReturnType(IIvyScriptClassRepository::getNumberClass)
              .validateExpression(timeout.getSeconds());
  }

  public void validateException()
  {
    IgnoreableExceptionConfig exception = configurator.exception.getConfig().get();
    // This is the same membership test as the program and mail handler checks, but the error is
    // attached to the timeout path plus "error" rather than to an "exceptionHandler" key.
    if (!configurator.exception.getExceptions().contains(exception))
    {
      var msg = ProjectValidatorResult.Message.error(where.add("error"))
              .text("Timeout error: target '"+exception.getTarget().getRawPid()+"' not existing.");
      ctx.result().add(msg);
    }
  }

}
