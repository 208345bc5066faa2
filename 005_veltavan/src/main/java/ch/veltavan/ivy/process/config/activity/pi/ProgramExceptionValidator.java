/*
 * Reports an error when the exception handler configured on a program interface element is not
 * among the handlers its exception configurator offers.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class ProgramExceptionValidator
{
  private final ProgramExceptionConfigurator configurator;
  private final ProcessValidationContext ctx;

  public ProgramExceptionValidator(ProgramExceptionConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    // Delegates to the single handler check.
    validateException();
  }

  public void validateException()
  {
    IgnoreableExceptionConfig exception = configurator.exception.getConfig().get();
    // Membership is tested with contains, so equality of IgnoreableExceptionConfig decides the
    // outcome. On a miss, the raw pid of the target goes into an error keyed to
    // "exceptionHandler".
    if (!configurator.exception.getExceptions().contains(exception))
    {
      var msg = ProjectValidatorResult.Message.error("exceptionHandler")
              .text("Programm error: target '"+exception.getTarget().getRawPid()+"' not existing.");
      ctx.result().add(msg);
    }
  }

}
