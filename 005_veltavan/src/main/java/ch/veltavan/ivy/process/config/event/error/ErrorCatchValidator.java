/*
 * Checks the error code configured on a catching event. Only an invalid code adds a message, which
 * is an error under the "errorCode" key.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class ErrorCatchValidator
{
  private final ProcessValidationContext ctx;
  private final ErrorCatchConfigurator configurator;

  public ErrorCatchValidator(ErrorCatchConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateErrorCode();
  }

  public void validateErrorCode()
  {
    ErrorCode errorCode = configurator.getElement().getErrorCode();
    if (!errorCode.isValid())
    {
      // The text puts "Error code: " in front of the code's own validation message, so the user
      // sees why the code was rejected.
      var msg = ProjectValidatorResult.Message.error("errorCode")
        .text("Error code: " + errorCode.getValidationMessage());
      ctx.result().add(msg);
    }
  }
}
