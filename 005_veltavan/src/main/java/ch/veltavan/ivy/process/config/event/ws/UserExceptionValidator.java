/*
 * Checks the condition and message expressions of a web service user exception against the
 * configurator's scripting model, but only while the exception is activated. The condition must
 * return a Boolean, and the message has no required type. Messages go under the "exception" path
 * with "condition" or "message" added.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class UserExceptionValidator
{
  private final UserExceptionConfigurator configurator;
  private final ProcessValidationContext ctx;
  /**
   * Static because the base path is the same for every instance.
   */
  private static final Path where = Path.of("exception");

  public UserExceptionValidator(UserExceptionConfigurator config, ProcessValidationContext ctx)
  {
    configurator = config;
    this.ctx = ctx;
  }

  public void validate()
  {
    var ex = configurator.exception.get();
    if (!ex.isActivated())
    {
      return;
    }
    // The condition is checked before the message, so its messages come first in the result.
    validateCondition();
    validateMessage();
  }

  public void validateMessage()
  {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
      .withJson(where.add("message"))
      .withValidationText("Exception message: {0}")
      .validateExpression(configurator.exception.get().getMessage());
  }

  public void validateCondition()
  {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
      .withJson(where.add("condition"))
      .withValidationText("Exception condition: {0}")
      .withRequiredReturnType(configurator.getIvyScriptClassRepository().getBooleanClass())
      .validateExpression(configurator.exception.get().getCondition());
  }

}
