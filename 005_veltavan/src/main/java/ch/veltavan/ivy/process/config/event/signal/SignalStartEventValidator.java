/*
 * Validates a signal start event by checking its signal code, its script output, and that the
 * event sits in a normal or callable sub process. Every message goes to the shared context. Unlike
 * the boundary event's check, the nested SignalCodeValidator rejects any macro in the code instead
 * of validating the scripts inside it.
 */
package ch.veltavan.ivy.process.config.event.signal;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class SignalStartEventValidator implements ElementValidator
{

  private final SignalStartEventConfigurator configurator;
  /**
   * Public constant used as the error text handed to AllowedInProcessValidator.
   */
  public final static String NOT_ALLOWED_IN_PROCESS_MESSAGE =
          "A Signal Start should only be used inside a Normal or Sub Process.";

  public SignalStartEventValidator(SignalStartEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new SignalCodeValidator(this.configurator, ctx).validateSignalCode();
    new ScriptableOutputValidator(this.configurator.toScriptConfigurator(), ctx).validate();
    // Passes NORMAL and CALLABLE_SUB as the only allowed process kinds, with the message above as
    // the error text.
    new AllowedInProcessValidator(this.configurator, ctx)
            .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE, ProcessKind.NORMAL, ProcessKind.CALLABLE_SUB)
            .validate();
  }

  public static class SignalCodeValidator
  {

    private final static ProjectValidatorResult.Path JSON_PATH = ProjectValidatorResult.Path.of("signalCode");
    private final SignalStartEventConfigurator configurator;
    private final ProcessValidationContext ctx;

    public SignalCodeValidator(SignalStartEventConfigurator configurator, ProcessValidationContext ctx)
    {
      this.configurator = configurator;
      this.ctx = ctx;
    }

    public void validateSignalCode()
    {
      SignalCode signalCode = this.configurator.processElement.getSignalCode();
      // Both checks always run, so a code that is invalid and also contains a macro produces two
      // error messages under "signalCode".
      if (!signalCode.isValid())
      {
        ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error(JSON_PATH)
                .text("Signal code: " + signalCode.getValidationMessage());
        this.ctx.result().add(msg);
      }
      if (signalCode.hasMacro())
      {
        // Any macro is an error here, whatever it contains; the scripts inside it are never
        // validated.
        ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error(JSON_PATH)
                .text("Signal code must not have any macro expressions.");
        this.ctx.result().add(msg);
      }
    }
  }

}
