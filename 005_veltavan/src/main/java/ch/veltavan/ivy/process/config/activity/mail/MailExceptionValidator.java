/*
 * Reports an error when the exception handler configured on a mail element is not among the
 * handlers its exception configurator offers.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class MailExceptionValidator
{
  private final MailExceptionConfigurator configurator;
  private final ProcessValidationContext ctx;

  public MailExceptionValidator(MailExceptionConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    // Delegates to the single handler check.
    validateError();
  }

  public void validateError()
  {
    IgnoreableExceptionConfig exception = configurator.exception.getConfig().get();
    // The test relies on contains, and so on how IgnoreableExceptionConfig defines equality. The
    // message quotes the raw pid of the configured target and is keyed to "exceptionHandler".
    if (!configurator.exception.getExceptions().contains(exception))
    {
      var msg = ProjectValidatorResult.Message.error("exceptionHandler")
              .text("Mail handler: target '"+exception.getTarget().getRawPid()+"' not existing.");
      ctx.result().add(msg);
    }
  }

}
