/*
 * Flags a Call Sub End element that is placed in any process other than a callable sub process,
 * using the generic process-kind check with a fixed message.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.process.config.event.callsub.CallSubEndConfigurator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class CallSubEndValidator implements ElementValidator
{
  private final CallSubEndConfigurator configurator;

  public CallSubEndValidator(CallSubEndConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // onlyAllowedIn takes the message first and then the allowed kinds. Only CALLABLE_SUB is
    // listed, so every other kind produces the message.
    new AllowedInProcessValidator(configurator, ctx)
      .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE
                  , ProcessKind.CALLABLE_SUB)
      .validate();
  }

  /**
   * Although it is declared after validate, this static final constant is initialised when the
   * class loads, before any validate call reads it.
   */
  protected static final String NOT_ALLOWED_IN_PROCESS_MESSAGE =
          "A Sub Process End should only be used inside a Sub Process.";
}
