/*
 * Checks the expiry (timeout) settings of an intermediate event and adds any problems as messages
 * to the validation result held by the context. validate runs the duration check and then the
 * error-handler check. The two checks are independent, so a failure in one does not stop the
 * other. Messages are placed under the JSON path "timeout", with "duration" or "error" appended.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.List;

public class EventExpiryValidator
{

  private final EventExpiryConfigurator configurator;
  private final ProcessValidationContext ctx;
  /**
   * Shared base path for both checks, which each extend it, for example where.add("duration") for
   * the duration expression.
   */
  private static final ProjectValidatorResult.Path where = ProjectValidatorResult.Path.of("timeout");

  public EventExpiryValidator(EventExpiryConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    this.validateDuration();
    this.validateErrorHandler();
  }

  public void validateDuration()
  {
    IvyScriptExpression duration = this.configurator.getElement().getTimeout().getTime();
    // The raw duration expression is checked against the configurator's script model and must
    // yield the scripting system's Duration class; errors are formatted into "Expiry duration:
    // {0}".
    new IvyScriptInscriptionValidator(this.ctx, this.configurator.scriptModel)
            .withRequiredReturnType(IIvyScriptClassRepository::getDurationClass)
            .withValidationText("Expiry duration: {0}")
            .withJson(where.add("duration"))
            .validateExpression(duration.getRawExpression());
  }

  public void validateErrorHandler()
  {
    ExceptionConfig current = this.configurator.exception.getConfig().get();
    List<ExceptionConfig> exceptions = this.configurator.exception.getExceptions();
    // Only a handler that is missing from the list of available exceptions is an error; the
    // message quotes the raw pid of its target.
    if (!exceptions.contains(current))
    {
      ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error(where.add("error"))
              .text("Expiry error: target '" + current.getTarget().getRawPid() + "' not existing.");
      this.ctx.result().add(msg);
    }

  }
}
