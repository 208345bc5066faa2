/*
 * Validates a signal boundary event in three steps: the signal code, the script output, and the
 * rules common to boundary events. All three add their messages to the same context. The nested
 * SignalCodeValidator reports a code that fails its own validity check. When the code contains
 * macros, it also checks the scripts inside them against the configurator's signal model.
 */
package ch.veltavan.ivy.process.config.event.signal;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.boundary.BoundaryEventValidator;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class SignalBoundaryEventValidator implements ElementValidator
{

  private final SignalBoundaryEventConfigurator configurator;

  public SignalBoundaryEventValidator(SignalBoundaryEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new SignalCodeValidator(this.configurator, ctx).validate();
    new ScriptableOutputValidator(this.configurator.toScriptConfigurator(), ctx).validate();
    new BoundaryEventValidator(this.configurator.getElement(), ctx).validate();
  }

  public static class SignalCodeValidator
  {

    private final static ProjectValidatorResult.Path JSON_PATH = ProjectValidatorResult.Path.of("signalCode");
    private final SignalBoundaryEventConfigurator configurator;
    private final ProcessValidationContext ctx;

    public SignalCodeValidator(SignalBoundaryEventConfigurator configurator, ProcessValidationContext ctx)
    {
      this.configurator = configurator;
      this.ctx = ctx;
    }

    public void validate()
    {
      SignalCode signalCode = this.configurator.processElement.getSignalCode();
      // The two checks are independent, so an invalid code that also has macros yields the
      // validity error and any script errors.
      if (!signalCode.isValid())
      {
        ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error(JSON_PATH)
                .text("Signal code: " + signalCode.getValidationMessage());
        this.ctx.result().add(msg);
      }
      // Unlike a signal start event, a boundary event accepts macros in its code; only the scripts
      // inside them are checked, with errors formatted as "Signal code: {0}".
      if (signalCode.hasMacro())
      {
        new IvyScriptInscriptionValidator(this.ctx, this.configurator.signalModel)
                .withJson(JSON_PATH)
                .withValidationText("Signal code: {0}")
                .validateScriptsInMacro(signalCode.getRawCode());
      }
    }
  }
}
