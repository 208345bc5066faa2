/*
 * Validates an error end element in two steps: first the thrown error definition, both code and
 * cause, through the thrower helper, then the element's script code through the nested
 * ErrorScriptValidator.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class ErrorEndValidator implements ElementValidator
{
  private final ErrorEndConfigurator configurator;

  public ErrorEndValidator(ErrorEndConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ErrorThrowerValidator(configurator.toErrorThrower(), ctx).validate();
    new ErrorScriptValidator(configurator, ctx).validate();
  }

  /**
   * Reads processElement and scriptModel straight from the configurator's public fields.
   */
  public static class ErrorScriptValidator
  {
    private final ErrorEndConfigurator configurator;
    private final ProcessValidationContext ctx;

    public ErrorScriptValidator(ErrorEndConfigurator configurator, ProcessValidationContext ctx)
    {
      this.configurator = configurator;
      this.ctx = ctx;
    }

    public void validate()
    {
      validateScriptCode();
    }

    /**
     * Checks the script code against scriptModel, the model that also provides the error variable.
     * Any problem is reported under the "code" path, with its message put into "Script: {0}".
     */
    public void validateScriptCode()
    {
      var validator = new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
          .withJson(ProjectValidatorResult.Path.of("code"))
          .withValidationText("Script: {0}");
      validator.validateCode(configurator.processElement.getScriptCode());
    }
  }
}
